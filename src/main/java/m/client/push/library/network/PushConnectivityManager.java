/*
 * Reads Android connectivity state for the push library. The constructor takes one snapshot of the
 * active network and records which of the checked network kinds it is and whether it is connected.
 * The getters return that snapshot without refreshing it. isConnected(Context) instead queries
 * every network on each call, so its answer can differ from the cached flags.
 */
package m.client.push.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class PushConnectivityManager {

	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	/**
	 * Each flag stays false unless checkNetwork sees an active network of that type; an exception
	 * during the check leaves all flags false.
	 */
	private boolean isWifiConn = false;
	private boolean isMobileConn = false;
	private boolean isWibroConn = false;
	private boolean isConnected = false;
	private boolean isBluetoothConn = false;
	
	
	public PushConnectivityManager(Context context) {
		
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Runs only once, so the flags reflect the network state at construction time.
		checkNetwork(context);
		
	}
	

    private void checkNetwork(Context context) {
		
		// Only an active network whose type equals one of these values can set a flag. Because the
		// active network has a single type, at most one flag is set.
		int networks[] = { 0, 1 , 6, 7};
		int i;
		
		try {

			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			for(i=0; i<networks.length; i++) {
				
				int osVer = networks[i];
				// Queried again on each pass, so a network change between passes can change which
				// value matches.
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				
				if ( networkInfo != null && networkInfo.getType() == osVer ) {
					
					if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
						isMobileConn = networkInfo.isConnected();
					}else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ){
						isWifiConn = networkInfo.isConnected();
					}else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX ){
						isWibroConn = networkInfo.isConnected();
					}else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH){
						isBluetoothConn = networkInfo.isConnected();
					}					
				}
			}	
		
		}catch(Exception e){
					
		}
	}

	/**
	 * Reads the current active network rather than the cached flags; a null active network counts
	 * as not connected.
	 */
	private boolean isNetworkAvailable(Context context){

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Returns true on the first network whose state is CONNECTED, skipping null networks, infos
	 * and states; with no networks it returns false.
	 */
	public boolean isConnected(Context context){

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network[] arNetwork = connectivityManager.getAllNetworks();
		for(int i = 0; i < arNetwork.length; i ++){
			if(arNetwork[i] == null) continue;
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(arNetwork[i]);
			if(networkInfo == null) continue;
			if(networkInfo.getState() == null) continue;
			if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
				return true;
			}
		}

		return false;
	}

	public boolean isMobileConnected(){
		return isMobileConn;
	}
	
	public boolean isWibroConnected(){
		return isWibroConn;
	}
	public boolean isWifiConnected(){
		return isWifiConn;
	}
}
