/*
 * Holds one public field that is always null.
 */
package unnamed;

import java.util.List;

public final class ClassRequest {
   public final nm0Holder classIdHolderPlaceholder = null;
}
