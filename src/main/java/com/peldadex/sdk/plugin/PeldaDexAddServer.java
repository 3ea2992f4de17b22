/*
 * Sends add-server records in the background: callers take the lazily created singleton, call
 * init() to fetch the IAddServer plugin from PluginFactory, then call addServerDistrictRole(),
 * which starts an AsyncTask that passes the record to PeldaDexProxy.addServer.
 */
package com.peldadex.sdk.plugin;

import android.os.AsyncTask;
import android.os.Build;

import com.peldadex.sdk.IAddServer;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.verify.AddServerParams;
import com.peldadex.sdk.verify.UAddServer;
import com.peldadex.sdk.verify.PeldaDexProxy;

/**
 * 
 * 加服接口
 *
 */
public class PeldaDexAddServer {
	
    private static PeldaDexAddServer instance = null;
    
    //加服接口
    private IAddServer addServerPlugin;
    
    /**
     * 构造函数
     */
    private PeldaDexAddServer() {    	
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PeldaDexAddServer getInstance() {
        if (instance == null) {
            instance = new PeldaDexAddServer();
        }

        return instance;
    }
    
    public void init() {
    	// The object returned by the factory for id 7 is cast to IAddServer, so any other type
    	// would throw ClassCastException here.
    	addServerPlugin = (IAddServer) PluginFactory.getInstance().initPlugin(7);
    }
    
    /**
     * 加服通知
     * @param data：加服纪录
     */
    public void addServerDistrictRole(AddServerParams data) {
    	startOrderTask(data);
    }
    
    /**
	 * 开始服务器通知
	 */
	private void startOrderTask(AddServerParams data) {
		AddServerTask task = new AddServerTask(data);
		// From API 11 on, the shared thread pool lets several notifications run at once; older
		// versions use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 并发线程池
		} else {
			task.execute();
		}
	}    
    
	class AddServerTask extends AsyncTask<Void, Void, UAddServer>{
		
		private AddServerParams data;
		
		public AddServerTask(AddServerParams data){
			this.data = data;
		}
		@Override
		protected UAddServer doInBackground(Void... params) {
			// The UAddServer result is returned to AsyncTask, but no onPostExecute is overridden,
			// so nothing reads it.
			return PeldaDexProxy.addServer(data);
		}
		
	}
}
