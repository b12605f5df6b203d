/*
 * Queues transfer reports as LogRequest items and posts them one at a time through ApiRequest,
 * sharing a singleton with a FIFO queue and a busy flag. Each report method enqueues an item and
 * calls sendNext, which starts the head request only when nothing is in flight. onRequestFinished
 * removes the head on success and retries it after 5 seconds on error, so items go in order and a
 * failing one holds back those behind it. Replies to kind 1 requests can set lastTransferId, which
 * sendNext attaches to later kind 1 and 2 requests. reset drops the queue and the id.
 */
package app.transfer;

import android.util.Log;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.model.Capability;
import app.util.ApiRequest;
import app.util.JsonUtils;
import app.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLogger implements ApiRequest.ApiCallback {
    public static ReportLogger instance;
    /**
     * Creates the instance on first use, and again after destroy.
     */
    public static ReportLogger getInstance(){
        if (instance == null)
            instance = new ReportLogger();
        return instance;
    }

    /**
     * The transfer id returned by the server; it is "0" until a kind 1 reply supplies a positive
     * one, and again after reset.
     */
    public String lastTransferId = "0";
    public ArrayList<LogRequest> pending = new ArrayList<LogRequest>();
    public ApiRequest currentRequest;
    /**
     * True from the moment sendNext starts a request until its result is handled; while it is set,
     * sendNext does nothing.
     */
    public boolean busy;
    /**
     * Last category count sent by reportSourceInfo, reused when capabilities are null.
     */
    public int deviceCount;

    @Override
    public void onRequestFinished(ApiRequest res){
        // A result that arrives while not busy, for example after reset, is only logged.
        if (busy) {
            if (res.hasError) {
                Log.v("AMLoggerRequest", "request error = " + res.requestType);
                //retry
                final ReportLogger self = this;
                // The head item stays queued, so the retry resends the same report. busy is
                // cleared below, before the 5-second timer fires, and each retry creates a new
                // Timer thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        self.sendNext();
                    }
                }, 5000);
                // Detaching the callback keeps any further result of this request from reaching
                // this object.
                currentRequest.callback = null;
                currentRequest = null;
                busy = false;

            } else {

               String response = currentRequest.response;
                Log.d(ReportLogger.class.getName(), response);
                Log.v("AMLoggerRequest", "successfully sent = " + res.requestType);
                Log.v("TransferDetail", "tag = " + res.requestType);
                Log.v("TransferDetail", "data= " + res.response);
                // Kind 1 replies carry the transfer id, e.g. {"success":1,"user_transfer_id":42}
                // sets lastTransferId to "42". A zero or negative id, a failed reply or unparsable
                // JSON leaves it unchanged.
                if (currentRequest.requestType == 1) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("success") > 0) {
                            if (json.has("user_transfer_id")) {
                                long idVal = json.getLong("user_transfer_id");
                                if (idVal > 0)
                                    lastTransferId = "" + idVal;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentRequest.requestType == 2) {
                    JSONObject reader;
                    try {
                        reader = new JSONObject(response);
                        Log.v("AMLoggerRequest", "res = " + reader.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                // Only a successful send removes the head; pending is null after reset.
                if (pending != null) {
                    if (pending.size() > 0) {
                        pending.remove(0);
                    }
                }
                final ReportLogger self = this;
                Timer timer = new Timer();
                // The next item goes 500 ms later, on a timer thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        self.sendNext();
                    }
                }, 500);

                busy = false;
            }
        }else{
            Log.d(ReportLogger.class.getName(), "adkafjhasjkfhk jashfkjsad fsadhfjk sadfjk ladsfsadfksadfls><><>>>><><><>><");
        }
    }

    /**
     * Cancels the in-flight request after detaching its callback, so no result comes back, and
     * sets pending to null; sendNext then returns at once because it checks for null.
     */
    public final void reset(){
        busy = false;
        if (currentRequest != null) {
            currentRequest.callback = null;
            currentRequest.cancel();
            currentRequest = null;
        }
        lastTransferId = "0";
        pending.clear();
        pending = null;
    }

    /**
     * Needs an existing instance; the next getInstance builds a fresh one with an empty queue.
     */
    public static void destroy(){
        instance.reset();
        instance = null;
    }

    /**
     * Builds a kind 2 detail report. The category detail comes from the connection manager's stats
     * when isSender is 1 and from the transfer client otherwise, and it is left out if that lookup
     * gives null.
     */
    public void logTransferReport(String capability,String total, String count,String isSuccess, String timeStart, String timeEnd,int isSender ){

        String urlVal = TransferConfig.transferDetailsUrl;
        HashMap<String, String> post = new HashMap<String, String>();

        post.put("capability", capability);
        post.put("transfer_count", total);
        post.put("transfer_total", count);
        post.put("transfer_status", isSuccess);
        post.put("is_receiver", String.valueOf(isSender));
        if(isSender==1){
            Capability capObj=ConnectionManager.getInstance().getStats(capability);
            if(capObj!=null){
                post.put("Capability_detail",capObj.getReceiverDetail(capability));
            }
        }else{
            Capability capObj= TransferClient.getInstance().getCapability(capability);
            if(capObj!=null){
                post.put("Capability_detail",capObj.getSenderDetail(capability));
            }
        }
        // Null times count as 0, e.g. start "1000" and end "4500" give timetaken 3500; a
        // non-numeric time throws NumberFormatException to the caller before anything is queued.
        long timeTaken=0;

            if(timeEnd==null)
                timeEnd="0";
        if(timeStart==null)
            timeStart="0";
            timeTaken=Long.parseLong(timeEnd)- Long.parseLong(timeStart);

        post.put("timetaken",timeTaken+"");
        Log.v("__reportlog","log => "+ Arrays.asList(post)) ;
        LogRequest item = new LogRequest(urlVal, post,2);
        pending.add(item);
        sendNext();
    }

    /**
     * Same report as logTransferReport, except that the caller supplies the category detail
     * directly.
     */
    public void logSenderTransfer(String capability,String total, String count,String isSuccess, String timeStart, String timeEnd,int isSender,String data ){

        String urlVal = TransferConfig.transferDetailsUrl;
        HashMap<String, String> post = new HashMap<String, String>();

        post.put("capability", capability);
        post.put("transfer_count", total);
        post.put("transfer_total", count);
        post.put("transfer_status", isSuccess);
        post.put("is_receiver", String.valueOf(isSender));
        post.put("Capability_detail",data);
        long timeTaken=0;

        if(timeEnd==null)
            timeEnd="0";
        if(timeStart==null)
            timeStart="0";
        timeTaken=Long.parseLong(timeEnd)- Long.parseLong(timeStart);

        post.put("timetaken",timeTaken+"");

        Log.v("TransferDetail","from sender side");
        Log.v("TransferDetail","log => "+ Arrays.asList(post)) ;

        LogRequest item = new LogRequest(urlVal, post,2);
        pending.add(item);
        sendNext();
    }

    /**
     * Sends only the head of the queue, which stays there until its success result arrives; the
     * parameters are copied into a new ApiRequest on each attempt.
     */
    public final void sendNext(){
        if (pending == null || pending.size() == 0)
            return;

        if (busy)
            return;

        busy = true;

        LogRequest cur = pending.get(0);

        currentRequest = new ApiRequest(cur.url);
        currentRequest.callback = this;
        currentRequest.requestType = cur.kind;
        Boolean containsUserLoginId = false;
        for(Map.Entry<String,String> param: cur.params.entrySet()){
            currentRequest.addParam(param.getKey(),param.getValue());
            if(param.getKey().equals("user_login_id")){
                containsUserLoginId = true;
            }
        }

        // lastTransferId is read at send time, not when the item was queued, so a kind 1 reply
        // handled just before still updates the next request. Items carrying user_login_id, such
        // as those from reportTargetStatus, get no transfer id.
        if (!containsUserLoginId && (currentRequest.requestType == 2 || currentRequest.requestType == 1))
            currentRequest.addParam("user_transfer_id", lastTransferId);

        currentRequest.execute();
    }

    /**
     * Kind 1 report about the target device. mode is INTERNET when the app's transfer flag is set,
     * else WIFI when syncing, else HOTSPOT; transfer_mode is 2 while paused, else 1.
     */
    public void reportTargetStatus(String targetIpVal, String serviceStatusVal){
        String urlVal = TransferConfig.userTransferUrl;
        HashMap<String, String> post = new HashMap<String, String>();

        post.put("request_type","1");
        post.put("user_login_id", AppUtils.getAppKey(App.getInstance().isServiceMode));
        post.put("mode", App.getInstance().transferActive ? "INTERNET" : (App.getInstance().syncing ? "WIFI" : "HOTSPOT"));
        post.put("transfer_mode", App.getInstance().paused ? "2" : "1");
        post.put("target_ip", targetIpVal);
        post.put("status", serviceStatusVal);

        LogRequest item = new LogRequest(urlVal, post, 1);
        pending.add(item);
        sendNext();
    }

    /**
     * Kind 1 report about both devices. count is the capability array's length, or the last stored
     * deviceCount when the array is null; e.g. a call with 3 categories followed by one with null
     * both send 3, the second with capabilities "[]". Source fields describe the remote device via
     * the connection manager, target fields describe this device, and an empty OS version or model
     * is sent as NA.
     */
    public void reportSourceInfo(String statusVal, String[] capabilitiesVal){
        String urlVal = TransferConfig.userTransferUrl;
        int countVal = deviceCount;
        if (capabilitiesVal != null)
            countVal = capabilitiesVal.length;

        HashMap<String, String> post = new HashMap<String, String>();

        post.put("request_type","2");
        post.put("status", statusVal);
        post.put("count", ""+countVal);
        if (capabilitiesVal != null){
            post.put("capabilities", JsonUtils.arrayToJson(capabilitiesVal));
        }else{
            post.put("capabilities", "[]");
        }

        post.put("source_os",ConnectionManager.getInstance().getRemoteOs());
        post.put("source_os_version",ConnectionManager.getInstance().getRemoteVersion());
        post.put("source_device",ConnectionManager.getInstance().getRemoteModel());
        post.put("source_appversion",ConnectionManager.getInstance().getRemoteBrand());
        post.put("source_ip",ConnectionManager.getInstance().getRemoteAddress());
        post.put("sender_imei",ConnectionManager.getInstance().getRemoteSerial());

        post.put("target_os",DeviceInfo.getOsName(false));
        post.put("target_os_version",AppUtils.isEmpty(DeviceInfo.getOsVersion()) ? "NA" : DeviceInfo.getOsVersion());
        post.put("target_device",AppUtils.isEmpty(DeviceInfo.getDeviceModel()) ? "NA": DeviceInfo.getDeviceModel());
        post.put("target_appversion", AppUtils.getAppVersionName());

        deviceCount = countVal;

        LogRequest item = new LogRequest(urlVal, post, 1);
        pending.add(item);
        sendNext();
    }

    /**
     * Kind 1 report that carries only a status.
     */
    public void reportStatus(String statusVal){
        String urlVal = TransferConfig.userTransferUrl;
        HashMap<String, String> post = new HashMap<String, String>();

        post.put("request_type","3");
        post.put("status", statusVal);

        LogRequest item = new LogRequest(urlVal, post, 1);
        pending.add(item);
        sendNext();
    }

}
