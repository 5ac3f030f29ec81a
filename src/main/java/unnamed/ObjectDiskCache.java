/*
 * Stores objects on disk through a process-wide DiskLruCache, using static methods that delegate
 * to one lazily created instance. init or initAsync must run first; until then, reads return null
 * and writes return false. putValue and putAsync store a Gson JSON string, while the raw variants
 * store the value itself with Java serialization. getValue reverses either form. The async
 * variants wrap the same synchronous calls in Observables on the configured schedulers.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import com.jakewharton.disklrucache.DiskLruCache;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 对DiskLruCache的封装
 */
public class ObjectDiskCache {

	private Context context;
	private DiskLruCache diskLruCache;

	private File cacheDir;
	private String cacheRoot; // 缓存根目录
	private String cacheName; // 缓存子目录
	private long maxSize; // 缓存尺寸
	/**
	 * Defaults used before init; configure replaces both with the Builder's values.
	 */
	private Scheduler readScheduler = ioScheduler;
	private Scheduler writeScheduler = cpuScheduler;

	private static ObjectDiskCache getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static final String tag = "lv";

	private static final Scheduler ioScheduler = Schedulers.io();
	private static final Scheduler cpuScheduler = Schedulers.computation();

	public static final Charset charset = StandardCharsets.UTF_8;

	private static class SingletonHolder {
		public static final ObjectDiskCache INSTANCE = new ObjectDiskCache();
	}

	/**
	 * 异步初始化
	 */
	public static Observable<Boolean> initAsync(final Builder builder) {
		// Runs the synchronous init through AsyncTasks.fromCallable with the static IO and
		// computation schedulers, because the instance's own schedulers are not configured yet.
		return AsyncTasks.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return init(builder);
			}

		}, ioScheduler, cpuScheduler);

	}

	/**
	 * 同步直接初始化
	 */
	public static boolean init(final Builder builder) {
		// Holds the instance lock so configuring cannot interleave with reads and writes, which
		// lock the same object. The result is true only when the cache opened.
		synchronized (getInstance()) {
			getInstance().configure(builder);
			return getInstance().diskLruCache != null;
		}
	}

	private ObjectDiskCache() {
	}

	/**
	 * Can run more than once; each call re-reads every setting from the builder and opens the
	 * cache again in cacheRoot/cacheName.
	 */
	private void configure(final Builder builder) {
		this.context = builder.context.getApplicationContext();

		// 设置成员变量
		this.cacheRoot = builder.cacheRoot;
		this.cacheName = builder.cacheName;
		this.maxSize = builder.maxSize;

		this.readScheduler = builder.readScheduler;
		this.writeScheduler = builder.writeScheduler;

		// 设置文件夹目录
		this.cacheDir = new File(cacheRoot, cacheName);

		// 保证文件夹存在
		ensureDirExists();

		try {
			// DiskLruCache's app version 1 and one value per entry, so every entry uses stream
			// index 0. If open throws, diskLruCache keeps its earlier value, which is null before
			// the first success.
			diskLruCache = DiskLruCache.open(cacheDir, 1,
					1, maxSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void ensureDirExists() {
		if (!this.cacheDir.exists()) {
			try {
				FileUtils.mkdirs(this.cacheDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Observable<Boolean> putNullAsync(final String key) {
		return runAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return putRawValue(key, null);
			}
		});
	}

	/**
	 * The value is turned into a JSON string here, so it does not need to be Serializable;
	 * putRawAsync writes the object as given.
	 */
	public static Observable<Boolean> putAsync(final String key,
			final Object value) {
		return putRawAsync(key, GsonUtils.toJson(value));
	}

	public static Observable<Boolean> putRawAsync(final String key,
			final Object value) {
		return runAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return putRawValue(key, value);
			}
		});
	}

	public static <T> Observable<T> getAsync(final String key,
			final Class<T> clazz) {
		return runAsync(new Callable<T>() {
			@Override
			public T call() throws Exception {
				return getValue(key, clazz);
			}
		});
	}

	private static <T> Observable<T> runAsync(
			Callable<T> callable) {
		// The instance's two schedulers are read when the Observable is built, so they reflect the
		// last init at that moment.
		return AsyncTasks.fromCallable(callable, getInstance().readScheduler, getInstance().writeScheduler);
	}

	public static boolean putValue(String key, Object value) {
		return putRawValue(key, GsonUtils.toJson(value));
	}
	
	/**
	 * Written with ObjectOutputStream, so the value must be Serializable or null; putNullAsync
	 * relies on null being accepted.
	 */
	public static boolean putRawValue(String key, Object value) {
		synchronized (getInstance()) {
			if (!isReady()) {
				return false;
			}
			return writeEntry(getInstance().diskLruCache, key, value);
		}
	}

	/**
	 * An exact class match or an instance of clazz is returned as stored. A stored String is
	 * otherwise treated as JSON from putValue and converted with Gson. Anything else, or a failed
	 * conversion, yields null.
	 */
	public static <T> T getValue(String key, Class<T> clazz) {
		Object obj = get(key);
		if (obj == null) {
			return null;
		}

		if (obj.getClass() == clazz) {
			return (T) obj;
		}

		if (clazz.isInstance(obj)) {
			return (T) obj;
		} else {
			if (obj.getClass() == String.class) {
				try {
					return GsonUtils.fromJsonObject(GsonUtils.parseJsonObject((String) obj), clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	public static Object get(String key) {
		synchronized (getInstance()) {
			if (!isReady()) {
				return null;
			}
			return readEntry(getInstance().diskLruCache, key);
		}
	}
	
	private static boolean isReady() {
		return getInstance() != null && getInstance().diskLruCache != null;
	}

	private synchronized static boolean writeEntry(DiskLruCache diskLruCache,
			String key, Object object) {

		boolean ok = false;

		OutputStream os = null;
		ObjectOutputStream oos = null;
		DiskLruCache.Editor editor = null;

		try {
			// Keys are hashed and lowercased before use, because DiskLruCache accepts only a
			// narrow set of key characters.
			editor = diskLruCache.edit(KeyHasher
					.hash(key).toLowerCase());
			if (editor != null) {
				os = editor.newOutputStream(0);
				oos = new ObjectOutputStream(os);
				oos.writeObject(object);
				// The stream is closed before commit so all serialized bytes reach the entry file.
				oos.close();
				editor.commit();
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}

			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Any failure after edit() aborts the editor, which discards the partial entry and
			// keeps the previous value.
			if (editor != null && !ok) {
				try {
					editor.abort();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ok;
	}

	private synchronized static Object readEntry(DiskLruCache diskLruCache,
			String key) {

		DiskLruCache.Snapshot snapshot = null;

		InputStream is = null;
		ObjectInputStream ois = null;
		Object obj = null;

		try {
			snapshot = diskLruCache.get(KeyHasher.hash(key)
					.toLowerCase());
			// A missing entry returns null directly; the finally block still runs, with all
			// resources null.
			if (snapshot == null) {  // 只判断是否存在
				return null;
			}

			is = snapshot.getInputStream(0);
			
			ois = new ObjectInputStream(is);
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				try {
					snapshot.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return obj;
	}

	/**
	 * 缓存构建器
	 */
	public static final class Builder {
	
		private Context context;
		private long maxSize;
		private String cacheRoot;
		private String cacheName;
		private Scheduler readScheduler;
		private Scheduler writeScheduler;

		public Builder(Context context) {
			// 10 * 1024 * 1024 = 10,485,760 bytes, stored by default in the app's files directory
			// under "zy_data".
			this.maxSize = 10 * 1024 * 1024l;
			this.cacheName = "zy_data";
			this.readScheduler = ioScheduler;
			this.writeScheduler = cpuScheduler;
					
			this.context = context;
			this.cacheRoot = context.getFilesDir().getAbsolutePath();
		}

		public Builder setMaxSize(long maxSize) {
			this.maxSize = maxSize;
			return this;
		}
	}

}
