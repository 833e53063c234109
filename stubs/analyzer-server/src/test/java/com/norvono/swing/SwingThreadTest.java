package com.norvono.swing;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingThreadTest {

    @Test
    public void aThrownOrReturnedExceptionIsReportedAsAFailureOnTheEventThread() throws Exception {
        BlockingQueue<Object[]> done = new ArrayBlockingQueue<>(3);
        for (final Object outcome : new Object[] {"ok", new Exception("returned"), new IllegalStateException("thrown")}) {
            new SwingThread(outcome) {
                public Object doWork(Object input) {
                    if (input instanceof RuntimeException) throw (RuntimeException) input;
                    return input;
                }

                public void finishWork(Object result, boolean failed, Exception error) {
                    done.add(new Object[] {failed, error == null ? null : error.getMessage(), SwingUtilities.isEventDispatchThread()});
                }
            }.start();
            Object[] r = done.poll(10, TimeUnit.SECONDS);
            assertEquals(outcome != "ok", r[0]);
            assertEquals(outcome == "ok" ? null : ((Exception) outcome).getMessage(), r[1]);
            assertEquals(true, r[2]);
        }
    }
}
