/*
 * Starts a single LWJGL window the first time any helper is called, then reuses it for every later
 * test. Test code is posted to the GL thread as a FutureTask, and the caller blocks until it ends.
 * A listener given to host() gets its render() called from this class's render() on every frame.
 */
package com.brivavan;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.brivavan.engine.Global;

/**
 * One window for all tests of a run (run them under Xvfb). run() executes code on its GL thread;
 * host() makes a listener the running application, as the desktop start would.
 */
public class GLTest implements ApplicationListener {

	private static GLTest app;
	/**
	 * Volatile, so the write in host() is seen by any thread that later reads it.
	 */
	private volatile ApplicationListener hosted;

	/**
	 * Synchronized, so two first calls at the same time still start only one application.
	 */
	private static synchronized GLTest app() throws Exception {
		if (app == null) {
			app = new GLTest();
			LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
			cfg.width = Global.scrWidth;
			cfg.height = Global.scrHeight;
			// With forceExit off, closing the window does not call System.exit on the JVM that
			// runs the tests.
			cfg.forceExit = false;
			// 0 removes the frame cap, so frames and the posted tasks run as fast as possible.
			cfg.foregroundFPS = 0;
			new LwjglApplication(app, cfg);
			Global.setRootSuffix("assets/sogmw/rpg/");
			// app is assigned before this call, so call() does not re-enter app(). The empty task
			// returns only once the GL loop runs posted work, which means the application is up.
			call(new Callable<Object>() {
				public Object call() {
					return null;
				}
			});
		}
		return app;
	}

	/** Runs c on the GL thread and returns its result; its exception is thrown here. */
	public static <T> T call(Callable<T> c) throws Exception {
		if (app == null)
			app();
		FutureTask<T> task = new FutureTask<T>(c);
		// postRunnable runs the task on the GL thread during a later pass of the loop, and get()
		// blocks until then.
		Gdx.app.postRunnable(task);
		try {
			return task.get();
		} catch (java.util.concurrent.ExecutionException e) {
			// The cause is rethrown when it is an Exception. An AssertionError is an Error, not an
			// Exception, so a failed assertion in c reaches the caller still wrapped in an
			// ExecutionException.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static void run(final Runnable r) throws Exception {
		call(new Callable<Object>() {
			public Object call() {
				r.run();
				return null;
			}
		});
	}

	/** Makes listener the application: create() now, then render() every frame. */
	public static void host(final ApplicationListener listener) throws Exception {
		app();
		run(new Runnable() {
			public void run() {
				listener.create();
				// hosted is set only after create() returns, so render() never reaches a listener
				// that has not been created.
				app.hosted = listener;
			}
		});
	}

	/** Waits for n frames of the hosted listener. */
	public static void frames(int n) throws Exception {
		// Each empty task is posted only after the previous one finished, so every round trip
		// waits for a new pass of the loop.
		for (int i = 0; i < n; i++)
			run(new Runnable() {
				public void run() {
				}
			});
	}

	public void create() {
	}

	public void render() {
		if (hosted != null)
			hosted.render();
	}

	public void resize(int w, int h) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void dispose() {
	}
}
