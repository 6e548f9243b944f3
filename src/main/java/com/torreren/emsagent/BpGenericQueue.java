/*
 * A fixed-capacity circular queue of objects, shared between threads through its own monitor. When
 * full, a DROPPING queue discards the new object after a trace, while a BLOCKING queue makes the
 * caller wait until a dequeue frees a slot. Dequeue waits while the queue is empty, and stop()
 * wakes every waiter so blocked consumers leave with an InterruptedException. The inner Prod and
 * Cons threads and main exercise a blocking queue.
 */
package com.torreren.emsagent;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

/**
 * This class supports Blocking & Dropping Queue
 */
public class BpGenericQueue{
      public static final int BLOCKING=0;
      public static final int DROPPING=1;

      public static int MAX_Q_SIZE=400;
      private Object[] data;
      private int front;
      private int rear;
      /**
       * Count of stored objects; it is needed because front equals rear both when the queue is
       * empty and when it is full.
       */
      private int size = 0;
      private int qType=BpGenericQueue.DROPPING;
      private boolean stop=false;

      public BpGenericQueue(){
          this(10,BpGenericQueue.DROPPING);
      }
      public BpGenericQueue(int t){
          this(10,t);
      }
      /**
       * i is the capacity and t the full-queue policy; the shorter constructors use capacity 10.
       */
      public BpGenericQueue(int i,int t){
        this.MAX_Q_SIZE=i;
        this.qType=t;
        this.data = new Object[MAX_Q_SIZE];
        this.size = 0;  this.rear = 0;    this.front = 0;
        stop=false;
      }

      public boolean isFull() {
        return size == this.data.length;
      }

      public boolean isEmpty() {
        return size == 0;
      }

      public synchronized void enqueue(Object o) {
        while( isFull()) 
        {
          if(qType==BpGenericQueue.DROPPING)
          {
            BaseContext.getTraceService().trace(5, 1, "BpGenericQueue.java", "enqueue()",
                " Q is Full:Dropping..."+o);
            return;
          }
            BaseContext.getTraceService().trace(5, 1, "BpGenericQueue.java", "enqueue()",
                " Q is Full:Waiting...");
            try
            {
                wait();//if any enqueue goes into waiting state
            }
            catch(Exception ex)
            {
                BaseContext.getTraceService().trace(5, 1, "BpGenericQueue.java", "enqueue()",
                " Q in waiting got interrupt...returning w/o Enqueing"+o);
                // An interrupted producer returns without storing o, so the object is lost apart
                // from the trace.
                return;
            }
        }
        // front is the write index and rear the read index; each wraps to 0 at the end of the
        // array.
        this.data[this.front++] = o;
        if(front == this.data.length) front = 0;
        this.size++;
        // Wakes both kinds of waiter; each rechecks its loop condition, so a woken producer waits
        // again if the queue is still full.
        notifyAll();
      }

      public synchronized Object dequeue() throws Exception
      {
          while( isEmpty() && !stop) 
          {
             try
             {
                 if (TraceServiceImpl.getCurrentLevel() <= 0) {
                     BaseContext.getTraceService().trace(0, 1, "BpGenericQueue.java", "dequeue()",
                         " Q is Empty:Waiting...");
                 }
                 wait(); // if any dequeue goes into waiting state  
             }catch(Exception ex){ 
                 BaseContext.getTraceService().trace(5, 1, "BpGenericQueue.java", "dequeue()",
                     " Q in waiting got interrupt...");
                 throw ex;
             }
          }
          // Once stopped, every dequeue throws, even if objects were still counted in size.
          if(stop) throw new InterruptedException("EventSender STOPPED this Queue");
          Object o = this.data[this.rear++];
          if(this.rear == this.data.length) this.rear = 0;
          this.size--;
          notifyAll();
         return o;
      }
      public synchronized void stop() {
          BaseContext.getTraceService().trace(5, 1, "BpGenericQueue.java", "stop()",
              " Q is coming out of wait...");
          stop=true;
          for(int i=0;i<data.length;i++) {
              // Slots are cleared, but size, front and rear are left as they were.
              data[i] = null;
          }
          notifyAll();
      }

    /**************************************************************************
                M A I N    T E S T     C A S E
    ***************************************************************************/
    public class Cons extends Thread {
        private BpGenericQueue cq = null;

        public Cons(BpGenericQueue q){
           cq = q;
        }
        public void run(){
            while( true ){
                // The wait inside dequeue releases this monitor, so holding it here does not block
                // the producer while the queue is empty.
                synchronized(cq){
                    try{
                        System.out.println("Got object = "+cq.dequeue());
                    }catch(Exception ex){
                        ex.printStackTrace();
                        // Any exception, including the one stop() causes, ends the consumer
                        // thread.
                        return;
                    }
                }
                try{ 
                    System.out.println("Consumer:Sleeping for 500 msec");
                    sleep(500);
                } catch(Exception e){}
            }
        }
     } // Cons 

    public class Prod extends Thread {
        private BpGenericQueue pq = null;
        public Prod(BpGenericQueue q){
            pq = q;
        }
        public void run(){
            int counter = 0;
            while( true ){
                synchronized(pq){
                  try{ 
                      System.out.println("Producer:Sleeping for 100 msec");
                      sleep(100); 
                  }catch(Exception e){}
                  System.out.println("Producer:putting=" + counter);
                  pq.enqueue(""+counter++);
                }
            }
        }
    } // Prod

    public static void main(String args[]) {
        // Capacity is 10. The producer adds one item about every 100 ms and the consumer takes one
        // about every 500 ms, so the queue fills and the producer then blocks in enqueue.
        BpGenericQueue q = new BpGenericQueue(BpGenericQueue.BLOCKING);
        Prod p = q.new Prod(q);
        Cons c = q.new Cons(q);
        p.start();
        c.start();
    }
}
