/*
 * Holds a one-byte type, a text and a private copy of a byte payload, and carries them across
 * Android Parcels. The Parcel constructor, used by CREATOR, reads the fields in the same order
 * writeToParcel writes them: type, length, text, then the bytes.
 */
package com.ixvibex.pos.trans;

import android.os.Parcel;
import android.os.Parcelable;

public class TransBean implements Parcelable{

	private byte type=0;
	private String text="";
	private byte[] data=null;
	private int datalength=0;

	public TransBean(){
		super();
		type=0;
		data=null;
		text="";
		datalength=0;
	}

	/**
	 * The payload is copied into a new array, so later changes to the caller's array do not reach
	 * this object; a null payload leaves data null and datalength 0.
	 */
	public TransBean(byte type, String text, byte[] data){
		super();
		this.type=type;
		this.text=text;
		if(data!=null){
			this.datalength=data.length;
			this.data=new byte[datalength];
			System.arraycopy(data, 0, this.data, 0, datalength);
		}
	}

	/**
	 * Reads in writeToParcel's order and reads the byte array only when the stored length is
	 * positive; otherwise data stays null.
	 */
	public TransBean(Parcel in){
		super();
		type=in.readByte();
		datalength=in.readInt();
		text=in.readString();
		if(datalength>0){
			this.data=new byte[datalength];
			in.readByteArray(this.data);
		}
	}
	
	public static Parcelable.Creator<TransBean> CREATOR =
			new Parcelable.Creator<TransBean>() {
				@Override
				public TransBean createFromParcel(Parcel source) {
					return new TransBean(source);
				}
				@Override
				public TransBean[] newArray(int size) {
					return new TransBean[size];
				}
			};
			
	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * A null argument changes nothing, so the previous payload and its length are kept.
	 */
	public void setData(byte[] data) {
		if(data!=null){
			this.datalength=data.length;
			this.data=new byte[datalength];
			System.arraycopy(data, 0, this.data, 0, datalength);
		}
	}		
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(type);
		dest.writeInt(datalength);
		dest.writeString(text);
		// The reader decides whether to read bytes from the datalength written above, not from
		// this null check.
		if(data!=null)	dest.writeByteArray(data);
	}	
}
