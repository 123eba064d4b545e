/*
 * Tests two factories with hand-made fakes: an executor that only collects runnables, a store
 * holding two jobs, a scheduler that records a call and runs the work at once, and a listener that
 * records each result.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import javax.inject.Provider;

import org.junit.Test;

import app.job.Job;
import app.scheduling.Scheduler;
import app.store.Store;

public class DispatcherTest
{
	@Test
	public void dispatchReportsEveryStoredJobThroughTheExecutorThenTheScheduler()
	{
		Job first = new Job() {};
		Job second = new Job() {};
		List<Runnable> queued = new ArrayList<>();
		List<String> told = new ArrayList<>();
		Scheduler scheduler = new Scheduler()
		{
			@Override
			public <T> T schedule(Supplier<T> work)
			{
				told.add("scheduled");
				return work.get();
			}
		};
		ResultListener listener = new ResultListener()
		{
			@Override
			public void onResult(Job job, int resultCode)
			{
				told.add((job == first ? "first " : "second ") + resultCode);
			}

			@Override
			public void onResultWithFlag(Job job, int resultCode, boolean flag)
			{
			}
		};
		Dispatcher dispatcher = DispatcherFactory.create(() -> (Executor) queued::add,
				() -> (Store) () -> List.of(first, second), () -> listener, () -> scheduler).get();

		dispatcher.dispatch();
		// dispatch() only hands work to the executor, so nothing has been scheduled or reported
		// yet.
		assertEquals(List.of(), told);
		queued.get(0).run();
		// One scheduled call, then both jobs in store order, each reported with result code 1.
		assertEquals(List.of("scheduled", "first 1", "second 1"), told);
	}

	@Test
	public void engineFactoryAsksEveryProviderOnEachGet()
	{
		int[] asked = {0};
		Provider provider = () -> {
			asked[0]++;
			return null;
		};
		EngineFactory factory = EngineFactory.create(provider, provider, provider, provider, provider,
				provider, provider, provider, provider);
		assertNotSame(factory.get(), factory.get());
		// Nine providers times two get() calls gives 18: each get asks every provider once, and
		// assertNotSame shows that each get builds a new object.
		assertEquals(18, asked[0]);
	}
}
