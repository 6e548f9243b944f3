package com.torreren.bayprocessor.slee.meascounters;

import com.torreren.bayprocessor.slee.internalservices.TimerServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

// Timer service used by the MeasMgr; its threads are owned by the
// ThreadOwner passed in at construction.

class MeasMgrTimerSvc extends TimerServiceImpl {

     private ThreadOwner threadOwner;

     public MeasMgrTimerSvc(ThreadOwner thOwner) {
         super("MeasMgrTimer");
         this.threadOwner = thOwner;
     }

     @Override
     public ThreadOwner getThreadOwner() {
         return threadOwner;
     }

     @Override
     public void start() {
         // The state is set before super.start(), so it is already in place while the base service
         // starts.
         this.timerServiceState = 1;
         super.start();
     }

}
