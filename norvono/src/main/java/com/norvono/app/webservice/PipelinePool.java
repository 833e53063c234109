/*
 * Shares a fixed set of Pipeline objects among request threads, each pipeline taking as many slots
 * in a free list as its URL's concurrency. process acquires a slot and sends the request. On
 * refusal it returns the slot and tries a pipeline this thread has not yet used, tracked in a
 * per-thread identity map that preProcess and postProcess clear. Waiting threads queue under
 * monitor and take a slot in turn, skipping threads marked stuck. The request fails with
 * ConnectException when every distinct pipeline has refused or no slot is found within two
 * minutes.
 */
package com.norvono.app.webservice;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class PipelinePool {

    /**
     * Each wait lasts at most 5000 ms, so the deadline is rechecked even when no thread calls
     * notifyAll.
     */
    private static final long BUSY_WAIT_TIME=5000;
    /**
     * Counted from the start of each acquirePipeline call, so a request that retries after a
     * refusal can wait this long once per retry.
     */
    private static final long MAX_WAIT_TIME=120000;

    private static final Logger LOGGER=Logger.getLogger(
        PipelinePool.class.getName()
    );

    ///////////////////////////////////////////////////////////////////////

    private List pipelines;
    /**
     * Number of distinct Pipeline objects, not slots: URLs with concurrency 2 and 1 give
     * pipelineCount 2, while the free list starts with 3 entries.
     */
    private int pipelineCount;

    /**
     * Threads waiting for a slot. Only the thread at index 0, or one whose predecessors all found
     * no usable free slot, may take one.
     */
    private List waitQueue;
    /**
     * Queued threads that found no usable free slot since the last slot was returned.
     */
    private Set stuckThreads;
    private final Object monitor;

    ///////////////////////////////////////////////////////////////////////

    //per-thread identity map of the pipelines acquired during one request
    private ThreadLocal acquiredPipelines;

    ///////////////////////////////////////////////////////////////////////

    public PipelinePool(List pipelineURLs){
        if(pipelineURLs==null){
            throw new NullPointerException(
                "The specified list of pipeline URLs cannot be null."
            );
        }
        if(pipelineURLs.size()==0){
            throw new IllegalArgumentException(
                "The specified list of pipeline URLs cannot be empty."
            );
        }

        Iterator iter;

        int threadCount=0;
        iter=pipelineURLs.iterator();
        while(iter.hasNext()){
            PipelineURL pipeURL=(PipelineURL)iter.next();
            threadCount+=pipeURL.getConcurrency();
        }

        pipelines=new LinkedList();
        pipelineCount=0;

        LOGGER.fine(
            "Creating pipeline pool with "+pipelineURLs.size()+
            " pipelines and "+threadCount+" total pipeline threads."
        );

        int pipeIndex=0;
        iter=pipelineURLs.iterator();
        while(iter.hasNext()){
            PipelineURL pipeURL=(PipelineURL)iter.next();
            LOGGER.fine("Creating pipeline for URL: "+pipeURL);
            Pipeline pipeline=new Pipeline(pipeURL);
            LOGGER.fine("Created pipeline for URL: "+pipeline.toStateString());
            int concurrency=pipeURL.getConcurrency();
            // A URL with concurrency 0 still counts here but adds no slot.
            pipelineCount++;
            for(int index=0;index<concurrency;index++){
                // The same Pipeline instance fills every slot of its URL, so the per-thread
                // identity map treats all of those slots as one pipeline.
                pipelines.add(pipeline);
            }
            pipeIndex++;
        }

        //randomize the list of pipelines so that requests are not
        //weighted towards the pipelines at the front of the list.
        Collections.shuffle(pipelines);

        waitQueue=new LinkedList();
        stuckThreads=new HashSet();
        acquiredPipelines=new ThreadLocal();
        monitor=new Object();
    }

    ///////////////////////////////////////////////////////////////////////

    protected void preProcess(){
        // acquirePipeline reads this map without a null check, so preProcess must run first on the
        // calling thread; clearing drops entries left from an earlier request on a reused thread.
        IdentityHashMap ihm=(IdentityHashMap)acquiredPipelines.get();
        if(ihm==null){
            ihm=new IdentityHashMap();
            acquiredPipelines.set(ihm);
        }else{
            ihm.clear();
        }
    }

    ///////////////////////////////////////////////////////////////////////

    protected void releasePipeline(Pipeline pipeline){
        // A null argument is ignored, which lets process call this on its first pass and in its
        // finally block when no slot is held.
        if(pipeline==null){
            return;
        }
        synchronized(monitor){
            pipelines.add(pipeline);
            // A returned slot may hold a pipeline that stuck threads have not tried, so every
            // queued thread must look again from the front of the queue.
            stuckThreads.clear();
            monitor.notifyAll();
        }
    }

    ///////////////////////////////////////////////////////////////////////

    protected Pipeline acquirePipeline()
    throws IOException, ConnectException, Exception
    {
        IdentityHashMap ihm=(IdentityHashMap)acquiredPipelines.get();

        long start=System.currentTimeMillis();
        long now=start;
        long end=start+MAX_WAIT_TIME;

        Thread currentThread=Thread.currentThread();
        int threadID=System.identityHashCode(currentThread);

        boolean enqueued=false;

        // For example, with pipelineCount 2 and both A and B already in the map, this returns null
        // and process throws.
        if(ihm.size()>=pipelineCount){
            //This thread has already tried every distinct pipeline.
            return null;
        }
        synchronized(monitor){
            try{
                waitQueue.add(currentThread);
                enqueued=true;
                while(now<end){
                    // Every thread ahead of this one in waitQueue must be stuck; for the head the
                    // sublist is empty, so containsAll is true.
                    if(
                        stuckThreads.containsAll(waitQueue.subList(0,waitQueue.indexOf(currentThread)))
                    ){
                        LOGGER.fine("Thread obtained priority: "+threadID);
                        Pipeline pipeline=null;
                        // Takes the first free entry whose pipeline this thread has not used; with
                        // A in the map and free entries [A, B], the B entry is removed and
                        // returned.
                        Iterator iter=pipelines.iterator();
                        while(iter.hasNext()){
                            pipeline=(Pipeline)iter.next();
                            //utilize a pipeline (thread) if we haven't grabbed it already
                            if(!ihm.containsKey(pipeline)){
                                iter.remove();
                                break;
                            }
                            pipeline=null;
                        }
                        if(pipeline!=null){
                            waitQueue.remove(currentThread);
                            stuckThreads.remove(currentThread);
                            enqueued=false;
                            ihm.put(pipeline,null);
                            // Wakes the other waiters only when a slot is left for the next thread
                            // in line.
                            if(!pipelines.isEmpty()){
                                monitor.notifyAll();
                            }
                            return pipeline;
                        }
                        // add returns false for a thread that is already stuck, so waiters are
                        // woken only when this thread first becomes stuck, since the threads
                        // behind it may now proceed.
                        if(stuckThreads.add(currentThread)){
                            monitor.notifyAll();
                        }
                    }
                    try{
                        LOGGER.fine("Thread waiting ("+(end-now)+") for priority: "+threadID);
                        // An interrupt only ends this wait early; the loop keeps running until a
                        // slot is found or the deadline passes.
                        monitor.wait(BUSY_WAIT_TIME);
                    }catch(InterruptedException ignore){
                        //ignore
                    }
                    now=System.currentTimeMillis();
                }
                LOGGER.severe("No pipelines were available to handle the incoming request within the alotted time.  pipelineCount=[ "+pipelines.size()+" ], threadID=[ "+threadID+" ]");
                throwConnectException();
            }finally{
                // Still true only when leaving without a slot, by timeout or exception, so the
                // thread leaves the queue and the stuck set and stops holding back the threads
                // behind it.
                if(enqueued){
                    waitQueue.remove(currentThread);
                    stuckThreads.remove(currentThread);
                    if(!pipelines.isEmpty()){
                        monitor.notifyAll();
                    }
                }
            }
        }
        //fail-safe; throwConnectException() always throws, but the
        //compiler cannot know that.
        throw new IllegalStateException("Reached unexpected state while acquiring pipeline.  This line should be unreachable.  acquiredCount=[ "+ihm.size()+" ], pipelineCount=[ "+pipelineCount+" ], acquiredPipelines=[ "+ihm.keySet()+" ]");
    }

    ///////////////////////////////////////////////////////////////////////

    protected void postProcess(){
        // Clears this thread's record so its next process call starts with every pipeline
        // eligible.
        IdentityHashMap ihm=(IdentityHashMap)acquiredPipelines.get();
        if(ihm==null){
            ihm=new IdentityHashMap();
            acquiredPipelines.set(ihm);
        }else{
            synchronized(monitor){
                ihm.clear();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////

    public Document process(Document request)
    throws IOException, ConnectException, Exception
    {
        Thread currentThread=Thread.currentThread();
        int threadID=System.identityHashCode(currentThread);
        Pipeline pipeline=null;
        Pipeline.Receiver receiver=null;

        preProcess();
        try{

            //loop ends once a pipeline has accepted the request
            while(receiver==null){
                
                // Returns the slot that refused the request before taking another; on the first
                // pass pipeline is null. It is cleared at once, so that the finally block does not
                // return it again when acquirePipeline throws.
                releasePipeline(pipeline);
                pipeline=null;
                pipeline=acquirePipeline();
                if(pipeline==null){
                    //every pipeline has voted no.
                    LOGGER.severe("Apparently every configured pipeline was unable to handle the incoming request.  pipelineCount=[ "+pipelineCount+" ], pipelineThreadCount=[ "+pipelines.size()+" ], threadID=[ "+threadID+" ]");
                    throwConnectException();
                }

                // send returns null when the pipeline refuses. The refused slot is returned at the
                // top of the next pass, and the map stops this thread from taking that pipeline
                // again.
                receiver=pipeline.send(request);
                if(receiver!=null){
                    if(LOGGER.isLoggable(Level.FINE)){
                        LOGGER.fine("Acquired pipeline ("+pipeline+"): "+threadID);
                    }
                }else{
                    LOGGER.warning("Failed to acquire pipeline ("+pipeline+"): "+threadID);
                }

            }

            //If we are here, then one of the pipelines was
            //capable of accepting a request.
            
            LOGGER.fine("Receiving response from pipeline ("+receiver+"): "+threadID);
            Document response=receiver.receive();
            LOGGER.fine("Received response from pipeline ("+receiver+"): "+threadID);
            //The pipeline is released in the finally block.
            return response;

        }finally{
            // Returns the slot that produced the receiver, after receive succeeds or throws; it is
            // null if acquirePipeline threw.
            releasePipeline(pipeline);
            postProcess();
        }
    }

    ///////////////////////////////////////////////////////////////////////

    private void throwConnectException()
    throws ConnectException
    {
        //generate some error messages
        StringBuffer sb=new StringBuffer();
        // One SYSTEM_MESSAGE is written per entry in the free list, so a pipeline with two free
        // slots appears twice and none appear when every slot is taken.
        sb.append("<SYSTEM_MESSAGES>");
        Iterator iter=pipelines.iterator();
        while(iter.hasNext()){
            Pipeline pipeline=(Pipeline)iter.next();
            sb.append("<SYSTEM_MESSAGE type=\"ERROR\">");
            sb.append("<ID>CWUAL0001E</ID>");
            sb.append("<PARAM>");
            sb.append("<PARAM_TYPE>Text</PARAM_TYPE>");
            sb.append("<PARAM_VALUE>");
            sb.append(pipeline.toStateString());
            sb.append("</PARAM_VALUE>");
            sb.append("</PARAM>");
            sb.append("</SYSTEM_MESSAGE>");
        }
        sb.append("</SYSTEM_MESSAGES>");
        throw new ConnectException(sb.toString());
    }

}
