package dianping.com.nvlinker.stub;

public interface ReportCallback {

    /**
     * 上报网络请求信息
     */
    void notifyReport(String url, boolean isHttps, long timestamp, String errCode,
                      long executeTime, long fileSize, int responseCode, String[] infos);
}
