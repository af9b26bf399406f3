/*
 * ContentSource extension that also exposes a profile, an item list and its source data.
 */
package unnamed;

import java.util.ArrayList;

public interface ProfileSource extends ContentSource {
    ProfileData getProfile();
    ArrayList getItems();
    SourceData getSource();
}
