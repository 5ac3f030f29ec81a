/*
 * Wraps topic operations (block, unblock, share, top, untop, follow and unfollow) as one-shot
 * RxJava requests built through ApiClient. Each method puts the topic id under "tid" in a JSON
 * body, or for follow takes the body from the caller, subscribes to the service call and moves
 * delivery onto the Android main thread. The TopicCallback, when not null, then gets onSuccess or
 * onError on that thread. Only topTopic passes the response on; the other calls report success
 * with null.
 */
package unnamed;

import cn.galbelor.zyspeed.api.post.OperateService;
import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.topic.TopicTop;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TopicActionHelper {
	
	public static void unblockTopic(long topicId, final TopicCallback callback) {
		JSONObject jb = new JSONObject();
		// A JSONException here is only printed; the request below is still sent with whatever the
		// body holds.
		try {
			jb.put("tid", topicId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ApiClient.create(OperateService.class)
		.cancelBlockTopic(jb)
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber() {
			@Override
			public void onCompleted() {}

			@Override
			public void onNext(Object data) {
				// The raw Subscriber receives Object, so the response is cast to EmptyJson, the
				// type this call is expected to emit; its contents are never read.
				EmptyJson emptyJson = (EmptyJson) data;
				handleResult(emptyJson);
			}

			@Override
			public void onError(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}

			public void handleResult(EmptyJson emptyJson) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}
		});
	}
	
	/**
	 * Same flow as unblockTopic, sent to blockTopic instead.
	 */
	public static void blockTopic(long topicId, final TopicCallback callback) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", topicId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ApiClient.create(OperateService.class)
		.blockTopic(jb)
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber() {
			@Override
			public void onCompleted() {}

			@Override
			public void onNext(Object data) {
				EmptyJson emptyJson = (EmptyJson) data;
				handleResult(emptyJson);
			}

			@Override
			public void onError(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}

			public void handleResult(EmptyJson emptyJson) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}
		});
	}

	public static void shareTopic(long topicId, final TopicCallback callback) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", topicId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ApiClient.create(TopicService.class)
		.share(jb)
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber() {
			@Override
			public void onCompleted() {}

			@Override
			public void onNext(Object data) {
				EmptyJson emptyJson = (EmptyJson) data;
				handleResult(emptyJson);
			}

			@Override
			public void onError(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}

			public void handleResult(EmptyJson emptyJson) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}
		});
		
	}
	
	public static void topTopic(long topicId, final TopicCallback<TopicTop> callback) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", topicId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ApiClient.create(TopicService.class)
		.top(jb)
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber() {
			@Override
			public void onCompleted() {}

			@Override
			public void onNext(Object data) {
				// Unlike the other calls, the parsed TopicTop is handed to the callback as the
				// success value.
				TopicTop topicTop = (TopicTop) data;
				handleResult(topicTop);
			}

			@Override
			public void onError(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}

			public void handleResult(TopicTop topicTop) {
				if (callback != null) {
					callback.onSuccess(topicTop);	
				}
			}
		});
	}
	
	public static void untopTopic(long topicId, final TopicCallback<Void> callback) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", topicId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ApiClient.create(TopicService.class)
		.untop(jb)
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber() {
			@Override
			public void onCompleted() {}

			@Override
			public void onNext(Object data) {
				EmptyJson json = (EmptyJson) data;
				handleResult(json);
			}

			@Override
			public void onError(Throwable error) {
				if (callback != null) {
					callback.onError(error);
				}
			}

			public void handleResult(EmptyJson json) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}
		});
	}
	
	
	/**
	 * The caller builds the whole request body; isFollow true sends it to topicfollow and false to
	 * topicUnfollow, with identical callback handling either way.
	 */
	public static void followTopic(boolean isFollow, JSONObject jb, final TopicCallback<Void> callback) {
		if (isFollow) {
			ApiClient.create(TopicService.class)
			.topicfollow(jb)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber() {

				@Override
				public void onCompleted() {
				}

				@Override
				public void onNext(Object data) {
					EmptyJson json = (EmptyJson) data;
					handleResult(json);
				}

				@Override
				public void onError(Throwable error) {
					if (callback != null) {
						callback.onError(error);
					}
				}

				public void handleResult(EmptyJson json) {
					if (callback != null) {
						callback.onSuccess(null);
					}
				}
			});
		} else {
			ApiClient.create(TopicService.class)
			.topicUnfollow(jb)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber() {

				@Override
				public void onCompleted() {
				}

				@Override
				public void onNext(Object data) {
					EmptyJson json = (EmptyJson) data;
					handleResult(json);
				}

				@Override
				public void onError(Throwable error) {
					if (callback != null) {
						callback.onError(error);
					}
				}

				public void handleResult(EmptyJson json) {
					if (callback != null) {
						callback.onSuccess(null);
					}
				}
			});
		}
			
	}

	/**
	 * Result callback for the methods above, invoked on the main thread; T is the success value,
	 * which is null for every call except topTopic.
	 */
	public interface TopicCallback<T> {
		void onSuccess(T data);
		void onError(Throwable error);
	}
	
}
