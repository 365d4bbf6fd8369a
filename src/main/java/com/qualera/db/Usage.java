/*
 * Keeps per-key usage counters in the usage table. Its static helpers read them, create a row on
 * first use, bump a count off the calling thread, and merge counts received as strings. Each
 * helper goes through AppDB.getInstance() and its usage DAO, and every write shown stores lastDate
 * as whole seconds.
 */
package com.qualera.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Usage {
	public long id;

	public String key;
	public int count;
	public long lastDate;


	public static Map<String, Integer> getCountsByKey() {
		List<Usage> usages = AppDB.getInstance().getUsageDao().getAll();
		Map<String, Integer> counts = new HashMap<>();
		// A key that appears in several rows keeps the count of the last row read.
		for (Usage usage : usages) {
			counts.put(usage.key, usage.count);
		}
		return counts;
	}

	/**
	 * Looks the tag up and, when it is absent, inserts a zero-count row and stores the new id on
	 * the returned object so later updates match that row.
	 */
	public static Usage getOrCreate(String tag) {
		AppDB db = AppDB.getInstance();
		Usage usage = db.getUsageDao().findByTag(tag);

		if(usage == null){
			usage = new Usage();
			usage.key = tag;
			usage.count = 0;
			// Milliseconds divided by 1000, e.g. 5500 ms becomes 5 s.
			usage.lastDate = System.currentTimeMillis()/1000;
			usage.id = db.getUsageDao().insert(usage);
		}

		return usage;
	}

	public static void incrementCount(final String tag) {
		// The work runs on a new single-thread executor, so the method returns before the count is
		// written.
		java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Usage usage = Usage.getOrCreate(tag);
				usage.count++;
				usage.lastDate = System.currentTimeMillis()/1000;
				AppDB.getInstance().getUsageDao().update(usage);
			}
		});
	}
	
	public static void syncCounts(final Map<String, String> counts, final AppDB.Callback callback){
		final List<Long> ids = new ArrayList<>();

		com.qualera.gen.BackgroundRunner.TaskCallback backgroundTask = new com.qualera.gen.BackgroundRunner.TaskCallback() {
			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void doInBackground() {
				AppDB db = AppDB.getInstance();
				
				List<Usage> usageList = db.getUsageDao().getAll();
				List<String> dbKeys = new ArrayList<>();
				
				//counts arrive as numeric strings; keep the larger of stored and given count
				for(Usage usage : usageList){
					dbKeys.add(usage.key);
					if(counts.containsKey(usage.key)){
						String count = counts.get(usage.key);
						// Parsing through Double accepts forms like "3.0". intValue truncates, so
						// "2.9" becomes 2, and a null or non-numeric string throws.
						int countI = Double.valueOf(count).intValue();
						// Only a larger incoming count replaces the stored one; counts never go
						// down here.
						if(countI > usage.count){
							usage.count = countI;
							usage.lastDate = System.currentTimeMillis()/1000;//in seconds
							db.getUsageDao().update(usage);
						}
					}
					
					ids.add(usage.id);
				}
				
				for(String key : counts.keySet()){
					String count = counts.get(key);
					int countI = Double.valueOf(count).intValue();
					
					// Keys with no stored row are inserted with the given count; dbKeys.contains
					// scans the list, so each check is linear.
					if(!dbKeys.contains(key)){
						Usage usage = new Usage();
						usage.key = key;
						usage.count = countI;
						usage.lastDate = System.currentTimeMillis()/1000;//in seconds
						
						usage.id = db.getUsageDao().insert(usage);
						ids.add(usage.id);
					}
				}
			}

			@Override
			public void onPostExecute() {
				if(callback != null){
					// Receives the ids of every pre-existing row, changed or not, followed by
					// those just inserted.
					callback.onResult(ids);
				}
			}
		};
		com.qualera.gen.BackgroundRunner backgroundRunner = new com.qualera.gen.BackgroundRunner(backgroundTask);
		backgroundRunner.runInBackground();
	}

}
