package com.ixvibex.sync;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the objects of the POS server's replies: it resolves only the classes they are made of (the
 * app's own, strings, numbers, ArrayList, HashMap and arrays of them) and refuses any other.
 */
public class PosObjectInputStream extends ObjectInputStream {

	private static final List<String> JAVA_CLASSES = Arrays.asList("java.lang.String", "java.lang.Number",
			"java.lang.Integer", "java.lang.Long", "java.lang.Double", "java.lang.Float", "java.lang.Short",
			"java.lang.Byte", "java.lang.Boolean", "java.lang.Character", "java.util.ArrayList", "java.util.HashMap");

	public PosObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		boolean array = name.startsWith("[");
		name = name.replaceAll("^\\[+L?|;$", ""); // an array: the type of its elements
		if (!(array && name.length() == 1) && !name.startsWith("com.ixvibex.") && !JAVA_CLASSES.contains(name))
			throw new InvalidClassException(desc.getName(), "unexpected class in the server's reply");
		return super.resolveClass(desc);
	}

	@Override
	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
		throw new InvalidClassException("proxy", "unexpected class in the server's reply");
	}
}
