/*
 * Turns an SMS task's result code into one of five callbacks, which are empty here so subclasses
 * can override the outcomes they handle. Code -1 means success. 101 and 102 report no SIM and no
 * network, 104 and 105 share the parameter error, and every other code goes to sendFailError.
 */
package com.xiaomi.payment.ui;

import com.xiaomi.payment.base.TaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.task.SendSMSTask;

public class SendSMSTaskAdapter<TaskType extends SendSMSTask<TaskResult>, TaskResult extends SendSMSTask.Result> 
extends TaskAdapter<TaskType, Void, TaskResult> {

    public SendSMSTaskAdapter(TaskManager taskManager, TaskType task) {
        super(taskManager, task);
    }

    // Dispatches the SMS send result code to the matching callback
    @Override
    public void onTaskComplete(SendSMSTask.Result result) {
    	switch (result.mResultCode) {
    	case -1:
    		sendSuccess();
    		break;
    	case 101:
    		noSimError();
    		break;
    	case 102:
    		noNetError();
    		break;
    	case 104:
    	case 105:
    		messageParameterError();
    		break;
    	default:
    		sendFailError();
    		break;
    	}
    }

    /**
     * Empty hook for a successful send, which is result code -1.
     */
    public void sendSuccess() {
    	
    }

    public void noSimError() {
    	
    }

    public void noNetError() {
    	
    }

    public void sendFailError() {
    	
    }

    public void messageParameterError() {
    	
    }

}
