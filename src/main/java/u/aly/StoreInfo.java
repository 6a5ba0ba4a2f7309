package u.aly;

import java.util.HashMap;

/**
 * The config entries a reply of the report server carries.
 */
public class StoreInfo extends HashMap<String, String> {
}
