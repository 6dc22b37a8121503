/*
 * Runs one CustomerAsyncTask twice, first through the static commit and then through excute on the
 * same instance. Its overrides record the thread that runs each step, and the assertions then
 * check that doInBack ran off the main looper's thread and that onPosExcute ran on that thread
 * both times.
 */
package com.teltalio.payplugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.teltalio.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerAsyncTaskTest {

	@Test
	public void runsAgainAndPostsEachResultOnTheMainLooper() {
		// Counts doInBack calls. Two runs must leave it at 2, which shows that excute runs the
		// work again and does not just post the old result.
		final AtomicInteger work = new AtomicInteger();
		final List<Thread> workers = new ArrayList<Thread>();
		final List<Thread> posted = new ArrayList<Thread>();
		com.teltalio.union.request.CustomerAsyncTask task = new com.teltalio.union.request.CustomerAsyncTask(
				RuntimeEnvironment.getApplication()) {
			@Override
			public void doInBack() {
				workers.add(Thread.currentThread());
				work.incrementAndGet();
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				posted.add(Thread.currentThread());
			}
		};

		com.teltalio.union.request.CustomerAsyncTask.commit(task);
		// Each wait holds until one more post has landed. The second run therefore starts only
		// after the first has finished, and posted.get(0) and get(1) belong to the first and
		// second run.
		TestSupport.waitFor("first run", () -> posted.size() == 1);
		task.excute();
		TestSupport.waitFor("second run", () -> posted.size() == 2);

		assertEquals(2, work.get());
		// Only the first run's worker thread is compared. The second run's worker is recorded but
		// not asserted.
		assertNotSame(Looper.getMainLooper().getThread(), workers.get(0));
		assertSame(Looper.getMainLooper().getThread(), posted.get(0));
		assertSame(Looper.getMainLooper().getThread(), posted.get(1));
	}
}
