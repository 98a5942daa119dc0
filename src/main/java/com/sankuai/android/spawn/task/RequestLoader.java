/*
 * Loader that executes a Request from the origin in its protected field. It picks the serial
 * executor for local reads and the thread pool for network ones.
 */
package com.sankuai.android.spawn.task;

import android.support.v4.content.ConcurrentTask;

import com.sankuai.model.Request;

import java.io.IOException;
import java.util.concurrent.Executor;

public class RequestLoader<D>
        extends AbstractModelLoader<D> {
    //根据该参数决定数据从哪里来
    protected Request.Origin origin;
    private Request<D> request;

    protected RequestLoader() {
        super(null);
    }

    @Override
    protected D loadData()
            throws IOException {
        return getRequest().execute(this.origin);
    }

    /**
     * 根据数据来源路由执行器
     */
    protected Executor dispatchExecutor() {
        // origin must be set first, because a switch on a null enum throws NullPointerException.
        // Any other origin asks the request whether it is local.
        switch (origin){
            case LOCAL:
                return ConcurrentTask.SERIAL_EXECUTOR;
            case NET:
                return ConcurrentTask.THREAD_POOL_EXECUTOR;
            default:{
                boolean local = getRequest().isLocal();
                if(local){
                    return ConcurrentTask.SERIAL_EXECUTOR;
                }else{
                    return ConcurrentTask.THREAD_POOL_EXECUTOR;
                }
            }
        }
    }

    public Request<D> getRequest() {
        return request;
    }
}
