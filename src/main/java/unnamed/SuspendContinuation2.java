/*
 * Continuation that stores the resumed result, sets the top bit of unauthenticated while keeping
 * the low 31 bits, then re-enters task.execute with itself and returns what that call returns.
 */
package unnamed;

public final class SuspendContinuation2 extends SuspendContinuationBase {
   public int unauthenticated;
   public Object result;
   public final SuspendTask task;

   @Override
   public Object invokeSuspend(Object result) {
      this.result = result;
      this.unauthenticated |= Integer.MIN_VALUE;
      result = this.task.execute(this);
      return result;
   }

   public SuspendContinuation2(SuspendTask task, SuspendContinuationBase completion) {
      super(completion);
      this.task = task;
   }
}
