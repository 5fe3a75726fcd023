/*
 * Adds nothing to org.json's JSONObject; it only gives that type its own name.
 */
package submodules.huaban.common.Models;

import org.json.JSONObject;

public class HBObject extends JSONObject {
}
