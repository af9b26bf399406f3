/*
 * Abstract base whose constructor passes nulls and false to GetCustomCredentialOption.
 */
package unnamed;

import androidx.credentials.GetCustomCredentialOption;

public abstract class BaseCustomCredentialOption extends GetCustomCredentialOption {
    protected BaseCustomCredentialOption() {
        super(null, null, null, false);
    }
}
