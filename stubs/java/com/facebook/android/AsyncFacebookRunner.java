/*
 * Stand-in for the Facebook Android SDK's request runner, which no registry serves. Facebook's
 * Graph service can't be had here: each request runs on its own thread as the SDK's does, is kept
 * in memory (graph path, parameters, method) and is answered with a new object id.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncFacebookRunner {

	private static final List<Request> POSTED = Collections.synchronizedList(new ArrayList<Request>());
	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used"), state);
					return;
				}
				String id = String.valueOf(NEXT_ID.incrementAndGet());
				POSTED.add(new Request(id, graphPath, parameters, httpMethod));
				listener.onComplete("{\"id\":\"" + id + "\"}", state);
			}
		}.start();
	}

	/** What was posted so far, oldest first. */
	public static List<Request> getPosted() {
		synchronized (POSTED) {
			return new ArrayList<Request>(POSTED);
		}
	}

	public static class Request {
		public final String id;
		public final String graphPath;
		public final Bundle parameters;
		public final String httpMethod;

		Request(String id, String graphPath, Bundle parameters, String httpMethod) {
			this.id = id;
			this.graphPath = graphPath;
			this.parameters = parameters;
			this.httpMethod = httpMethod;
		}
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
