/*
 * Tests ResultIterator, which runs an operation on a worker thread and queues its DataItems for a
 * reader. The constructor registers test operations on a single OperationEngine. context() wraps
 * that engine for ResultIterator.create, and the tests read through fetchOne, read, fetch and
 * hasItemWithin. finish() waits for STATE_FINISHED through the state listener, so the queue is
 * settled before reading. The latches and the counter are fields because the operations run on
 * another thread and report back through them.
 */
package LanveZo;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ResultIteratorTest {
    private final OperationEngine engine = new OperationEngine();
    /**
     * Counted down in the finally block of "endless", which runs only once its loop ends by an
     * exception; tests await it to see that the producer stopped.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);
    /**
     * Counts runs of "slow", so a test can tell whether abort caused a second run.
     */
    private final AtomicInteger slowRuns = new AtomicInteger();
    /**
     * Opened when the first run of "slow" begins, so abort is called only once the operation is
     * inside its sleep.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);

    ResultIteratorTest() {
        // "count" outputs n items (n from the input, default 3) with i = 0..n-1 and the input's tag
        engine.register("count", (ctx, in) -> {
            int n = in == null || in.getValue("n") == null ? 3 : Integer.parseInt(in.getValue("n"));
            for (int i = 0; i < n; i++) {
                DataItem item = ctx.createItem();
                item.setValue("i", "" + i);
                item.setValue("tag", in == null ? null : in.getValue("tag"));
                ctx.output(item);
            }
        });
        // The loop has no exit condition and can end only by an exception, such as one thrown out
        // of ctx.output.
        engine.register("endless", (ctx, in) -> {
            try {
                for (int i = 0; ; i++) {
                    DataItem item = ctx.createItem();
                    item.setValue("i", "" + i);
                    ctx.output(item);
                }
            } finally {
                stopped.countDown();
            }
        });
        // Outputs one item before failing, so a reader must receive that item before the error.
        engine.register("fail", (ctx, in) -> {
            ctx.output(ctx.createItem());
            throw new ProtocolException("op", "broken");
        });
        // Throws an unchecked exception rather than a ProtocolException, to show how the iterator
        // passes it on to the reader.
        engine.register("crash", (ctx, in) -> {
            throw new IllegalStateException("crashed");
        });
        engine.register("slow", (ctx, in) -> {
            // Only the first run sleeps; any later run returns at once, so slowRuns shows whether
            // the operation was rerun.
            if (slowRuns.incrementAndGet() == 1) {
                slowStarted.countDown();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // abort gave up waiting
                }
            }
        });
    }

    private BasicExecutionContext context() {
        // The first OperationContext argument is null here, so this context has no item sink; the
        // fetch test passes a collecting lambda there instead.
        return new BasicExecutionContext(new OperationContext(null, engine, null, null));
    }

    /**
     * Builds a Hashtable from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException. Values may be strings or numbers, and QueueSize is given
     * both ways.
     */
    private static Hashtable props(Object... kv) {
        Hashtable p = new Hashtable();
        for (int x = 0; x < kv.length; x += 2) {
            p.put(kv[x], kv[x + 1]);
        }
        return p;
    }

    private static DataItem input(String n, String tag) {
        DataItem in = new DataItem();
        in.setValue("n", n);
        in.setValue("tag", tag);
        return in;
    }

    /**
     * Assumes fetchOne returns an ItemResultMap and reads its "i" value, the index set by count or
     * endless.
     */
    private static String next(ResultIterator it) throws ProtocolException {
        return ((ItemResultMap) it.fetchOne()).getItem().getValue("i");
    }

    private static ProtocolException fails(Executable e) {
        return assertThrows(ProtocolException.class, e);
    }

    /** Starts the iterator through hasItemWithin and waits, through the state listener, until its operation ends. */
    private static ResultIterator finish(ResultIterator it) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The listener is set before hasItemWithin starts the run, so a quick FINISHED cannot slip
        // past it.
        it.setStateListener(s -> {
            if (s == ResultIterator.STATE_FINISHED) {
                done.countDown();
            }
        });
        it.hasItemWithin(0);
        assertTrue(done.await(2000, MILLISECONDS));
        return it;
    }

    @Test
    void namedOperationStreamsItsItemsInOrderWhileProducing() throws Exception {
        // Four items pass through a queue of two, so the producer blocks while the reader consumes
        // and items arrive in order while the operation is still running.
        ResultIterator it = ResultIterator.create(context(), "count", new ItemResultMap(input("4", "x")), props("QueueSize", "2"), null, true);
        assertEquals(2, it.getQueueSize());
        assertEquals("0", next(it));
        assertFalse(it.isFinished()); // the blocked producer still holds item 3
        assertEquals("1", next(it));
        assertEquals("2", next(it));
        // The fourth item carries the input's tag "x".
        assertEquals("x", ((ItemResultMap) it.fetchOne()).getItem().getValue("tag"));
        // Nothing more arrives within 1000, after which the iterator is finished and a further
        // fetchOne fails.
        assertFalse(it.hasItemWithin(1000));
        assertTrue(it.isFinished());
        assertEquals("No available item.", fails(it::fetchOne).getMessage());
    }

    @Test
    void callAndFileOperationsRunWithTheirInput(@TempDir File dir) throws Exception {
        // OperationCall carries its own input n=2, so count emits two items, and read returns 2,
        // the number of the 5 slots it filled.
        ResultIterator call = finish(ResultIterator.create(context(), new OperationCall("count", Map.of("n", "2")), null, null, null, false));
        DataItem[] items = new DataItem[5];
        assertEquals(2, call.read(items, 0, 5));
        assertEquals("1", items[1].getValue("i"));

        File script = new File(dir, "script.txt");
        Files.writeString(script.toPath(), "count\n\ncount\n");
        // The script runs count twice with n=1 from the given input and the blank line adds
        // nothing, so there are two items in all.
        ResultIterator file = finish(ResultIterator.create(context(), new FileExec(script), new ItemResultMap(input("1", "f")), null, null, false));
        // read fills from offset 1, so items[1] and items[2] hold the results and items[2] comes
        // from the second count.
        assertEquals(2, file.read(items, 1, 4));
        assertEquals("f", items[2].getValue("tag"));
        assertEquals("RSBFileExec", ((ItemResultMap) file.describe()).getItem().getValue("operation"));

        // A null context and an Integer call object are each refused with a ProtocolException
        // carrying the shown message.
        assertEquals("The context must be set.  Shouldn't happen!", fails(() -> ResultIterator.create(null, "count", null, null, null, true)).getMessage());
        assertEquals("Unknown call type.  Shouldn't happen!", fails(() -> ResultIterator.create(context(), 7, null, null, null, true)).getMessage());
    }

    @Test
    void fetchHandsOnlyTheReadyItemsToTheTarget() throws Exception {
        // count with no input makes 3 items, and finish waits until the run has ended.
        ResultIterator it = finish(ResultIterator.create(context(), "count", null, null, null, false));
        List<String> got = new ArrayList<>();
        BasicExecutionContext target = new BasicExecutionContext(new OperationContext((c, item) -> got.add(item.getValue("i")), engine, null, null));
        // peekRecord shows the head without removing it, so fetchNext then hands "0" to the
        // target.
        assertEquals("0", ((ItemResultMap) it.peekRecord()).getItem().getValue("i"));
        it.fetchNext(target);
        // fetch asks for 10 but hands over only the 2 items left and returns that count.
        assertEquals(2, it.fetch(target, 10));
        assertEquals(List.of("0", "1", "2"), got);
    }

    @Test
    void operationErrorsReachTheReaderAfterItsItems() throws Exception {
        // The one item comes first, and only the next fetchOne gets the operation's
        // ProtocolException.
        ResultIterator failing = ResultIterator.create(context(), "fail", null, null, null, true);
        assertNotNull(failing.fetchOne());
        assertEquals("broken", fails(failing::fetchOne).getMessage());
        // The unchecked exception from crash reaches the reader as a ProtocolException whose
        // message contains the original text.
        assertTrue(fails(ResultIterator.create(context(), "crash", null, null, null, true)::fetchOne).getMessage().contains("crashed"));
    }

    @Test
    void dropPolicyKeepsOnlyWhatFitsTheQueue() throws Exception {
        // QueueSize is given as an Integer and the policy as a string. With 5 items and room for
        // 2, the drop policy keeps the first two and discards the rest.
        Hashtable p = props("QueueSize", 2, "OverflowPolicy", "" + ResultIterator.POLICY_DROP);
        ResultIterator it = finish(ResultIterator.create(context(), "count", new ItemResultMap(input("5", null)), p, null, false));
        // describe returns the settings and the state as string values of one DataItem.
        DataItem d = ((ItemResultMap) it.describe()).getItem();
        assertEquals("2", d.getValue("sizeofqueue"));
        assertEquals("2", d.getValue("countofqueue"));
        assertEquals("0", d.getValue("overflowpolicy"));
        assertEquals("count", d.getValue("operation"));
        assertEquals("" + ResultIterator.STATE_FINISHED, d.getValue("state"));
        DataItem[] items = new DataItem[5];
        assertEquals(2, it.read(items, 0, 5));
        assertEquals("1", items[1].getValue("i"));
        assertEquals("No available item.", fails(it::fetchOne).getMessage());
    }

    @Test
    void idleReaderTimesOutAndTheProducerStops() throws Exception {
        // With one slot and no reader, endless blocks on its second item.
        ResultIterator it = ResultIterator.create(context(), "endless", null, props("QueueSize", "1"), null, true);
        // With a timeout of 1 and no reads, the iterator must stop the producer within 1.9
        // seconds, which stopped shows, and the next fetchOne reports Timeout.
        it.setTimeout(1);
        assertTrue(stopped.await(1900, MILLISECONDS));
        assertEquals("Timeout.", fails(it::fetchOne).getMessage());
    }

    @Test
    void abortStopsTheWorkerAndTheNextReadGivesItsError() throws Exception {
        ResultIterator it = ResultIterator.create(context(), "endless", null, props("QueueSize", "1"), null, true);
        // Reading one item proves the worker is running before abort.
        assertEquals("0", next(it));
        ProtocolException stop = new ProtocolException("test", "stop");
        it.abort(stop);
        // stopped is already zero when abort returns, so abort waits for the worker to end.
        assertEquals(0, stopped.getCount());
        // fetchOne rethrows the very exception object passed to abort.
        assertSame(stop, fails(it::fetchOne));
    }

    @Test
    void abortThatGivesUpWaitingDoesNotRunTheOperationAgain() throws Exception {
        ResultIterator it = ResultIterator.create(context(), "slow", null, null, null, true);
        // Aborts only once the first run is inside its 10-second sleep.
        assertTrue(slowStarted.await(1000, MILLISECONDS));
        ProtocolException stop = new ProtocolException("test", "stop");
        it.abort(stop);
        assertSame(stop, fails(it::fetchOne));
        // A later fetch into another context finds no item instead of starting the operation
        // again, and slowRuns stays at 1.
        assertEquals("No available item.", fails(() -> it.fetch(context(), 1)).getMessage());
        assertEquals(1, slowRuns.get());
    }
}
