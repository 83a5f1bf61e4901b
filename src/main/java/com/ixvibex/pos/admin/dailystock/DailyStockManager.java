/*
 * Reads and changes each product's daily availability on a server over HTTP, and reports the
 * outcome through a DailyStockListener. Each public method builds a Params for one REST operation
 * and runs it on a new DailyAvailabilityTask. That task sends a GET or PUT on a background thread,
 * builds the result of the type carried by a Gson TypeToken, and calls back on the UI thread. The
 * add and subtract methods first fetch the current record with getDailyStock and send the PUT only
 * when its current-day availability is not null. canIncreaseDailyStock only compares values
 * locally and never writes.
 */
package com.ixvibex.pos.admin.dailystock;

import android.os.AsyncTask;

import com.ixvibex.pos.utils.HttpRequest;
import com.ixvibex.pos.utils.Static;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DailyStockManager {


	/**
	 * Fetches one product's record. The anonymous TypeToken subclass keeps the generic type Dto
	 * available at runtime, so HttpRequest knows what to build.
	 */
	public void getDailyStock(long productId, DailyStockListener<Dto> listener) {
		DailyAvailabilityTask<Dto> dailyAvailabilityTask = new DailyAvailabilityTask<>(listener, new TypeToken<Dto>() {
		});
		dailyAvailabilityTask.execute(new Params(productId, Operation.GET_CURRENT_DAY_AVAILABILITY));
	}
	
	
	/**
	 * @param productIds not null or empty array
	 * @param listener not null
	 */
	public void getDailyStocks(long[] productIds, DailyStockListener<List<Dto>> listener) {
		// Fetches several products in one GET and expects a list of Dto back, described by a
		// single type token for the whole list.
		DailyAvailabilityTask<List<Dto>> dailyAvailabilityTask = new DailyAvailabilityTask<>(listener, new TypeToken<List<Dto>>() {
		});
		dailyAvailabilityTask.execute(new Params(productIds, Operation.GET_CURRENT_DAY_AVAILABILITIES));
	}

	public void increaseOrDecreaseDailyStock(long productId, int diffQuantity, DailyStockListener<Dto> listener) {
		// A zero change completes at once with a null result and sends no request. Unlike the
		// other paths, this calls the listener synchronously on the caller's thread.
		if(diffQuantity == 0){
			listener.success(null);
			return;
		}
		
		// The sign picks the endpoint and the magnitude is sent: -3 calls decreaseDailyStock with
		// 3, and +2 calls increaseDailyStock with 2.
		if(diffQuantity > 0){
			increaseDailyStock(productId, diffQuantity, listener);
		}else{
			decreaseDailyStock(productId, Math.abs(diffQuantity), listener);
		}
	}

	public void decreaseDailyStock(long productId, int subtractQuantity, DailyStockListener<Dto> listener) {
		getDailyStock(productId, new DailyStockListener<Dto>() {
			@Override
			public void success(Dto result) {
				// A null current-day availability ends the flow with the fetched record and no
				// PUT, so the server value is not touched.
				if (result.getCurrentDayAvailability() == null) {
					listener.success(result);
				} else {
					DailyAvailabilityTask<Dto> dailyAvailabilityTask = new DailyAvailabilityTask<>(listener, new TypeToken<Dto>() {
					});
					dailyAvailabilityTask.execute(new Params(productId, Operation.SUBTRACT_AMOUNT_FROM_CURRENT_DAY_AVAILABILITY, subtractQuantity));
				}
			}

			@Override
			public void error(DailyStockErrorType type) {
				// Whatever error the lookup reports is passed on as GENERIC_ERROR.
				listener.error(DailyStockErrorType.GENERIC_ERROR);
			}
 		});
	}

	public void increaseDailyStock(long productId, int addQuantity, DailyStockListener<Dto> listener) {
		getDailyStock(productId, new DailyStockListener<Dto>() {
			@Override
			public void success(Dto result) {
				if (result.getCurrentDayAvailability() == null) {
					// Same null check as in decreaseDailyStock. Otherwise the listener receives
					// the reply of the add PUT, not the fetched record.
					listener.success(result);
				} else {
					DailyAvailabilityTask<Dto> dailyAvailabilityTask = new DailyAvailabilityTask<>(listener, new TypeToken<Dto>() {
					});
					dailyAvailabilityTask.execute(new Params(productId, Operation.ADD_AMOUNT_TO_CURRENT_DAY_AVAILABILITY, addQuantity));
				}
			}

			@Override
			public void error(DailyStockErrorType type) {
				listener.error(DailyStockErrorType.GENERIC_ERROR);
			}
		});
	}

	/**
	 * Only reads the stock. No PUT is sent, whichever way the check turns out.
	 */
	public void canIncreaseDailyStock(long productId, int quantity, DailyStockListener<Dto> listener) {
		getDailyStock(productId, new DailyStockListener<Dto>() {
			@Override
			public void success(Dto result) {
				if (result.getCurrentDayAvailability() == null) {
					listener.success(result);
				} else {					
					// Worked case: availability 5 and quantity 7 give -2, so the result is
					// DAILY_STOCK_EXCEEDED. Quantity 5 gives 0, which still succeeds.
					int remaining = result.getCurrentDayAvailability() - quantity;
					if(remaining < 0)
						listener.error(DailyStockErrorType.DAILY_STOCK_EXCEEDED);
					else
						listener.success(result);
				}
			}
			@Override
			public void error(DailyStockErrorType errorType) {
				listener.error(DailyStockErrorType.GENERIC_ERROR);
			}
		});
  	}


	
	private enum Operation {
		GET_CURRENT_DAY_AVAILABILITY,
		GET_CURRENT_DAY_AVAILABILITIES,
		SUBTRACT_AMOUNT_FROM_CURRENT_DAY_AVAILABILITY,
		ADD_AMOUNT_TO_CURRENT_DAY_AVAILABILITY
	}

	/**
	 * AsyncTask runs doInBackground off the UI thread and onPostExecute on it. An instance can be
	 * executed only once, so every request builds a new task.
	 */
	private static class DailyAvailabilityTask<T> extends AsyncTask<Params, Void, T> {
		public DailyStockListener<T> listener;
		private TypeToken<T> resultType;

		public DailyAvailabilityTask(DailyStockListener<T> listener, TypeToken<T> resultType) {
			this.listener = listener;
			this.resultType = resultType;
		}

		@Override
		protected T doInBackground(Params... params) {
			// Only the first Params is used. With none, the result is null and the listener gets
			// GENERIC_ERROR.
			if(params.length > 0) {
				String relativePath = params[0].getRelativePath();
				String method = params[0].getHttpMethod();
				String baseUrl = params[0].getBaseUrl();

				HttpRequest<T> httpRequest = new HttpRequest<>(baseUrl, resultType);
				 
				// getHttpMethod yields only GET or PUT, so the shown operations never reach the
				// default branch.
				switch (method) {
					case Params.HTTP_METHOD_GET:
						return httpRequest.sendGet(relativePath);
					case Params.HTTP_METHOD_PUT:
						return httpRequest.sendPut(relativePath);
					default:
						return null;
				}
			}else{
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			// Without a listener the result is simply dropped.
			if(listener == null) return;
			// Any null result becomes GENERIC_ERROR, so success always receives a non-null value
			// here.
			if (result != null) {
				listener.success(result);
			} else {
				listener.error(DailyStockErrorType.GENERIC_ERROR);
			}
		}
	}

	/**
	 * Describes one request. The operation picks the path template and the HTTP method. Depending
	 * on the constructor, either productId (with an optional amount) or productIds is filled.
	 */
	private static class Params{

		public static final String HTTP_METHOD_GET = "GET";
		public static final String HTTP_METHOD_PUT = "PUT";

		private long productId;
		private Operation operation;
		/**
		 * Stays 0 for the constructors without an amount; only the add and subtract paths read it.
		 */
		private Integer amount = 0;
		private long[] productIds;
		private final String baseUrl;


		public String getBaseUrl() {
			return baseUrl;
		}

		public Params(long productId, Operation operation) {
			// The base URL, on port 8081, is fixed when the Params is built from the server IP
			// configured at that moment. A later change to Static.Configs.serverIP does not affect
			// an existing Params.
			this.baseUrl = "http://"+ Static.Configs.serverIP +":8081/api/";
			this.productId = productId;
			this.operation = operation;
		}
		
		public Params(long[] productIds, Operation operation) {
			this.baseUrl = "http://"+ Static.Configs.serverIP +":8081/api/";
			this.productIds = productIds;
			this.operation = operation;
		}

		public Params(long productId, Operation operation, Integer amount) {
			this(productId, operation);
			this.amount = amount;
		}

		public String getRelativePath() {
			switch (operation) {
				case GET_CURRENT_DAY_AVAILABILITY:
					// replaceFirst takes a regex, so the braces are escaped. Product 12 gives
					// products/12/current-day-availability.
					return "products/{productId}/current-day-availability".replaceFirst("\\{productId\\}", String.valueOf(productId));
				case GET_CURRENT_DAY_AVAILABILITIES:
					return "products/current-day-availability?productIds={query}".replaceFirst("\\{query\\}", getQueryProductIdsQueryString(productIds));
				case SUBTRACT_AMOUNT_FROM_CURRENT_DAY_AVAILABILITY:
					// Both placeholders are filled in turn: product 12 and amount 3 give
					// products/12/current-day-availability/subtract/3.
					return "products/{productId}/current-day-availability/subtract/{amount}".replaceFirst("\\{productId\\}", String.valueOf(productId)).replaceFirst("\\{amount\\}", String.valueOf(amount));
				case ADD_AMOUNT_TO_CURRENT_DAY_AVAILABILITY:
					return "products/{productId}/current-day-availability/add/{amount}".replaceFirst("\\{productId\\}", String.valueOf(productId)).replaceFirst("\\{amount\\}", String.valueOf(amount));
			}
			return "";
		}
		
		/**
		 * Joins the ids with commas inside brackets: {4, 9} gives [4,9], and an empty array gives
		 * [].
		 */
		private String getQueryProductIdsQueryString(long[] productIds) {
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for (int i = 0; i < productIds.length; i++) {
				builder.append(productIds[i]);
				if(i + 1 < productIds.length)
					builder.append(",");
			}
			builder.append("]");
			return builder.toString();
		}

		/**
		 * Add and subtract change server state and go as PUT; both read operations go as GET.
		 */
		public String getHttpMethod() {
			switch (operation) {
				case SUBTRACT_AMOUNT_FROM_CURRENT_DAY_AVAILABILITY:
				case ADD_AMOUNT_TO_CURRENT_DAY_AVAILABILITY:
					return HTTP_METHOD_PUT;
				default: return HTTP_METHOD_GET;
			}
		}
	}
	
	/**
	 * A non-static inner class, so creating one in code needs an enclosing DailyStockManager
	 * instance.
	 */
	public class Dto {

		private long productId;
		private Integer currentDayAvailability;
		private Integer defaultDailyAvailability;
		/**
		 * Stays -1 when the three-argument constructor is used.
		 */
		private long availabilityLastModifiedAt = -1;

		public Dto(long productId, Integer currentDayAvailability, Integer dailyAvailability) {
			this.productId = productId;
			this.currentDayAvailability = currentDayAvailability;
			this.defaultDailyAvailability = dailyAvailability;
		}

		public Dto(long productId, Integer currentDayAvailability, Integer defaultDailyAvailability, long availabilityLastModifiedAt) {
			this(productId, currentDayAvailability, defaultDailyAvailability);
			this.availabilityLastModifiedAt = availabilityLastModifiedAt;
		}

		public long getProductId() {
			return productId;
		}

		public Integer getCurrentDayAvailability() {
			return currentDayAvailability;
		}

		public Integer getDefaultDailyAvailability() {
			return defaultDailyAvailability;
		}

		public long getAvailabilityLastModifiedAt() {
			return availabilityLastModifiedAt;
		}
	}

	/**
	 * Each request ends in exactly one call to success or error. A null passed to success comes
	 * only from the zero-change shortcut.
	 */
	public interface DailyStockListener<T> {
		void success(T result);
		void error(DailyStockErrorType errorType);
	}

	public enum DailyStockErrorType {
		DAILY_STOCK_EXCEEDED,
		GENERIC_ERROR
	}
}
