package params;

/**
 * The app's analytics parameters (set before Reporter.init) and the values loaded back from the
 * store under the same keys: code/appId, label/signKey, group/key, source/deviceTag, tag/clientTag.
 */
public final class ParamBundle {
    public String name;
    public int code;
    public int appId;
    public String label;
    public String signKey;
    public String group;
    public String key;
    public String source;
    public String deviceTag;
    public String tag;
    public String clientTag;
    public String extraTag;
    /** Where Uploader posts the signed batches. */
    public String reportUrl;
}
