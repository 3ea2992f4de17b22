package akdy.com.loginsdk;

/**
 * Passed to ITrackEvent.TrackEvent. extraData carries further custom values as one JSON string.
 */
public class BaseTrackEventInfo {

    //自定义事件名称
    public String event;
    //用户ID
    public String userId;
    //角色ID
    public String roleId;
    //角色名称
    public String roleName;
    //角色等级
    public String roleLevel;
    //服务器代码
    public String serverCode;
    //服务器名称
    public String serverName;
    //其它自定义数据（比如等级、金钱），目前用json字符串
    public String extraData;
}
