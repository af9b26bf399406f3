/*
 * Asks the remote account service to act on the stored account name, reporting through a callback
 * bound to this call; failures give an AccountResult holding only the status.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.account.zze;
import com.google.android.gms.common.api.Status;

public final class AccountServiceCall extends BaseServiceOperation {
   public final String accountName;

   public AccountServiceCall(ApiDefinition client, ApiClient task, String accountName) {
      super(client, task);
      this.accountName = accountName;
   }

   @Override
   public final ApiResult createFailedResult(Status status) {
      return new AccountResult(status, null);
   }

   @Override
   public final void doExecute(AnyClient client) throws RemoteException {
      ((zze)((AccountServiceClient)client).getService()).zzd(new AccountCallback(this, (byte)0), this.accountName);
   }
}
