/*
 * One queued report for ReportLogger: the target URL, the post parameters, and kind, which becomes
 * the request type.
 */
package app.transfer;

import java.util.HashMap;

public class LogRequest {
    public String url;
    public HashMap<String,String> params;
    public int kind;

    public LogRequest(String url, HashMap<String,String> params, int kind){
        this.url = url;
        this.params = params;
        this.kind = kind;
    }
}
