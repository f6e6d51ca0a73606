/*
 * Callback pair for a request: success brings an HttpResp, failure an Exception, each with a tag.
 */
package alnovio.com.alnovio.interfaces;

import alnovio.com.alnovio.tool.web.HttpResp;

public interface IResponseListener {
    public void doSuccefulResult(String tag,HttpResp resp);
    public void doFailedResult(String tag,Exception e);
}
