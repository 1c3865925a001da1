/* Stand-in for the hosting platform: multi-language resources; gives the default text back. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
