/*
 * Records item moves and changes for a RecyclerView-package base class, and ends pending, batched
 * and running item work on demand. a records a change, or turns a same-holder change into a move
 * via animateMoveImpl, which offsets the view back to its start and queues a MoveInfo in
 * pendingMoves. d ends everything for one holder and e does so for every holder, resetting
 * translation and alpha and calling c, after which e cancels running view animations. f reports
 * whether any tracked list is non-empty; when it is false, the finishers in the inherited list b
 * run and are cleared.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.f;

import java.util.ArrayList;

public final class PendingAnimationItemAnimator extends f {
    /**
     * Shared by every instance; prepareAnimation fills it from a fresh ValueAnimator's
     * interpolator on first use.
     */
    public static TimeInterpolator defaultInterpolator;
    /**
     * Batched lists: each inner list is one group of entries. d and e drop inner lists once they
     * become empty, because f counts an outer list as busy while it holds any inner list.
     */
    public ArrayList<ArrayList<androidx.recyclerview.widget.i>> additionsLists;
    /**
     * Holders whose view animations are running; e cancels them through cancelAll, and d only
     * drops the holder from these lists.
     */
    public ArrayList<androidx.recyclerview.widget.i> addAnimations;
    public ArrayList<ArrayList<ChangeInfo>> changesLists;
    public ArrayList<androidx.recyclerview.widget.i> changeAnimations;
    public ArrayList<androidx.recyclerview.widget.i> moveAnimations;
    public ArrayList<ArrayList<MoveInfo>> movesLists;
    /**
     * Changes recorded by a that are not yet batched; each ChangeInfo keeps both holders and both
     * positions.
     */
    public ArrayList<ChangeInfo> pendingChanges;
    public ArrayList pendingAdditions;
    public ArrayList pendingMoves;
    public ArrayList pendingRemovals;
    public ArrayList<androidx.recyclerview.widget.i> removeAnimations;
    public boolean needsCleanup;

    /**
     * Walks from the end and cancels each holder's view animator; the list itself is not modified
     * here.
     */
    public static void cancelAll(ArrayList<androidx.recyclerview.widget.i> list) {
        for (int size = list.size() - 1; size >= 0; size--) {
            ((androidx.recyclerview.widget.i) list.get(size)).itemView.animate().cancel();
        }
    }

    /**
     * Records a change between two holders and always returns true, unless the holders are the
     * same, when the result of animateMoveImpl is returned.
     */
    @Override
    public final boolean a(androidx.recyclerview.widget.i oldHolder, androidx.recyclerview.widget.i newHolder, ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
        int fromX = preInfo.left;
        int fromY = preInfo.top;
        int toX;
        // When newHolder is ignored, the target is the start from preInfo; otherwise preInfo is
        // replaced so toY reads the new top. For example, pre (10, 20) and post (40, 50) give from
        // (10, 20) and to (40, 50).
        if (newHolder.shouldIgnore()) {
            toX = preInfo.left;
        } else {
            toX = postInfo.left;
            preInfo = postInfo;
        }
        int toY = preInfo.top;
        // The same holder on both sides means only the position changed, so it is handled as a
        // move.
        if (oldHolder == newHolder) {
            return animateMoveImpl(oldHolder, fromX, fromY, toX, toY);
        }
        // The old view's translation and alpha are read before prepareAnimation, whose call to d
        // can reset them, and then written back.
        float translationX = oldHolder.itemView.getTranslationX();
        float translationY = oldHolder.itemView.getTranslationY();
        float alpha = oldHolder.itemView.getAlpha();
        prepareAnimation(oldHolder);
        oldHolder.itemView.setTranslationX(translationX);
        oldHolder.itemView.setTranslationY(translationY);
        oldHolder.itemView.setAlpha(alpha);
        prepareAnimation(newHolder);
        // The new view starts offset back to where the old view is drawn: fromX=10, toX=40 and an
        // old translationX of 5 give -(int)(40-10-5) = -25.
        newHolder.itemView.setTranslationX((-((int) (toX - fromX - translationX))));
        newHolder.itemView.setTranslationY((-((int) (toY - fromY - translationY))));
        // The new view starts invisible; endChangeAnimationIfNecessary restores alpha to 1 when
        // its side of the change is ended.
        newHolder.itemView.setAlpha(0.0f);
        ArrayList arrayList = this.pendingChanges;
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.oldHolder = oldHolder;
        changeInfo.newHolder = newHolder;
        changeInfo.fromX = fromX;
        changeInfo.fromY = fromY;
        changeInfo.toX = toX;
        changeInfo.toY = toY;
        arrayList.add(changeInfo);
        return true;
    }

    @Override
    public final void d(androidx.recyclerview.widget.i holder) {
        ArrayList arrayList = this.additionsLists;
        ArrayList arrayList2 = this.movesLists;
        ArrayList arrayList3 = this.changesLists;
        View v = holder.itemView;
        v.animate().cancel();
        ArrayList arrayList4 = this.pendingMoves;
        // Iterating from the end lets remove(size) drop a match without skipping the entry that
        // shifts into its place.
        for (int size = arrayList4.size() - 1; size >= 0; size--) {
            if (((MoveInfo) arrayList4.get(size)).holder == holder) {
                v.setTranslationY(0.0f);
                v.setTranslationX(0.0f);
                c(holder);
                arrayList4.remove(size);
            }
        }
        endChangeAnimationsFor(this.pendingChanges, holder);
        // remove(Object) drops only the first occurrence and reports whether it found one, so
        // alpha is reset and c is called only for a present holder.
        if (this.pendingRemovals.remove(holder)) {
            v.setAlpha(1.0f);
            c(holder);
        }
        if (this.pendingAdditions.remove(holder)) {
            v.setAlpha(1.0f);
            c(holder);
        }
        // Emptied change batches are dropped so f stops counting them.
        for (int size2 = arrayList3.size() - 1; size2 >= 0; size2--) {
            ArrayList arrayList5 = (ArrayList) arrayList3.get(size2);
            endChangeAnimationsFor(arrayList5, holder);
            if (arrayList5.isEmpty()) {
                arrayList3.remove(size2);
            }
        }
        // Within each move batch, only the last matching entry is handled before break moves on to
        // the next batch.
        for (int size3 = arrayList2.size() - 1; size3 >= 0; size3--) {
            ArrayList arrayList6 = (ArrayList) arrayList2.get(size3);
            for (int index = arrayList6.size() - 1; index >= 0; index--) {
                if (((MoveInfo) arrayList6.get(index)).holder == holder) {
                    v.setTranslationY(0.0f);
                    v.setTranslationX(0.0f);
                    c(holder);
                    arrayList6.remove(index);
                    if (arrayList6.isEmpty()) {
                        arrayList2.remove(size3);
                    }
                    break;
                }
            }
        }
        // One occurrence of the holder is removed per addition batch, and a batch that becomes
        // empty is dropped.
        for (int size4 = arrayList.size() - 1; size4 >= 0; size4--) {
            ArrayList arrayList7 = (ArrayList) arrayList.get(size4);
            if (arrayList7.remove(holder)) {
                v.setAlpha(1.0f);
                c(holder);
                if (arrayList7.isEmpty()) {
                    arrayList.remove(size4);
                }
            }
        }
        // The holder is only removed from the running lists; no reset or c call is made for these.
        this.removeAnimations.remove(holder);
        this.moveAnimations.remove(holder);
        this.changeAnimations.remove(holder);
        this.addAnimations.remove(holder);
        // Runs the finishers if this call left nothing pending, batched or running.
        dispatchFinishedWhenDone();
    }

    @Override
    public final void e() {
        ArrayList changes = this.pendingChanges;
        ArrayList changesLists = this.changesLists;
        ArrayList additionsLists = this.additionsLists;
        ArrayList movesLists = this.movesLists;
        ArrayList additions = this.pendingAdditions;
        ArrayList removals = this.pendingRemovals;
        ArrayList moves = this.pendingMoves;
        // Pending lists are walked from the end, so removing at the current index never skips an
        // entry.
        for (int size = moves.size() - 1; size >= 0; size--) {
            MoveInfo moveInfo = (MoveInfo) moves.get(size);
            View itemView = moveInfo.holder.itemView;
            itemView.setTranslationY(0.0f);
            itemView.setTranslationX(0.0f);
            c(moveInfo.holder);
            moves.remove(size);
        }
        for (int size = removals.size() - 1; size >= 0; size--) {
            c((androidx.recyclerview.widget.i) removals.get(size));
            removals.remove(size);
        }
        for (int size = additions.size() - 1; size >= 0; size--) {
            androidx.recyclerview.widget.i holder = (androidx.recyclerview.widget.i) additions.get(size);
            holder.itemView.setAlpha(1.0f);
            c(holder);
            additions.remove(size);
        }
        // Both sides of each pending change are ended, then the whole list is cleared in one step
        // instead of entry by entry.
        for (int size = changes.size() - 1; size >= 0; size--) {
            ChangeInfo changeInfo = (ChangeInfo) changes.get(size);
            androidx.recyclerview.widget.i oldHolder = changeInfo.oldHolder;
            if (oldHolder != null) {
                endChangeAnimationIfNecessary(changeInfo, oldHolder);
            }
            androidx.recyclerview.widget.i newHolder = changeInfo.newHolder;
            if (newHolder != null) {
                endChangeAnimationIfNecessary(changeInfo, newHolder);
            }
        }
        changes.clear();
        // If nothing is pending, running or batched after that, the method returns here and the
        // finishers do not run on this path.
        if (!f()) {
            return;
        }
        // An emptied inner list is removed from its outer list by identity; the outer index still
        // counts down correctly because only the current or a later slot is removed.
        for (int size = movesLists.size() - 1; size >= 0; size--) {
            ArrayList list = (ArrayList) movesLists.get(size);
            for (int index = list.size() - 1; index >= 0; index--) {
                MoveInfo moveInfo = (MoveInfo) list.get(index);
                View itemView = moveInfo.holder.itemView;
                itemView.setTranslationY(0.0f);
                itemView.setTranslationX(0.0f);
                c(moveInfo.holder);
                list.remove(index);
                if (list.isEmpty()) {
                    movesLists.remove(list);
                }
            }
        }
        for (int size = additionsLists.size() - 1; size >= 0; size--) {
            ArrayList list = (ArrayList) additionsLists.get(size);
            for (int index = list.size() - 1; index >= 0; index--) {
                androidx.recyclerview.widget.i holder = (androidx.recyclerview.widget.i) list.get(index);
                holder.itemView.setAlpha(1.0f);
                c(holder);
                list.remove(index);
                if (list.isEmpty()) {
                    additionsLists.remove(list);
                }
            }
        }
        for (int size = changesLists.size() - 1; size >= 0; size--) {
            ArrayList list = (ArrayList) changesLists.get(size);
            for (int index = list.size() - 1; index >= 0; index--) {
                ChangeInfo changeInfo = (ChangeInfo) list.get(index);
                androidx.recyclerview.widget.i oldHolder = changeInfo.oldHolder;
                if (oldHolder != null) {
                    endChangeAnimationIfNecessary(changeInfo, oldHolder);
                }
                androidx.recyclerview.widget.i newHolder = changeInfo.newHolder;
                if (newHolder != null) {
                    endChangeAnimationIfNecessary(changeInfo, newHolder);
                }
                if (list.isEmpty()) {
                    changesLists.remove(list);
                }
            }
        }
        // Running view animations are cancelled only after every queue has been ended.
        cancelAll(this.removeAnimations);
        cancelAll(this.moveAnimations);
        cancelAll(this.addAnimations);
        cancelAll(this.changeAnimations);
        // Finishers run in list order and the list is then cleared, so each one runs once for this
        // call.
        ArrayList finishers = this.b;
        int count = finishers.size();
        for (int index = 0; index < count; index++) {
            ((Finisher) finishers.get(index)).run();
        }
        finishers.clear();
    }

    /**
     * True while any of the eleven tracked lists holds an entry; an outer batch list counts while
     * it holds any inner list, even an empty one.
     */
    @Override
    public final boolean f() {
        return (!this.pendingAdditions.isEmpty()) || (!this.pendingChanges.isEmpty()) || (!this.pendingMoves.isEmpty()) || (!this.pendingRemovals.isEmpty()) || (!this.moveAnimations.isEmpty()) || (!this.removeAnimations.isEmpty()) || (!this.addAnimations.isEmpty()) || (!this.changeAnimations.isEmpty()) || (!this.movesLists.isEmpty()) || (!this.additionsLists.isEmpty()) || (!this.changesLists.isEmpty());
    }

    /**
     * Queues a move and returns true, or returns false and queues nothing when the holder would
     * not move.
     */
    public final boolean animateMoveImpl(androidx.recyclerview.widget.i holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The start is shifted by the current translation so the move begins where the view is
        // drawn: fromX=10 with translationX=-5 gives 5.
        fromX += (int) view.getTranslationX();
        fromY += (int) holder.itemView.getTranslationY();
        // prepareAnimation runs d, which can reset translation, so the translation was read before
        // this call.
        prepareAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // A zero distance on both axes calls c, returns false and queues nothing.
        if (deltaX == 0 && deltaY == 0) {
            c(holder);
            return false;
        }
        // Each axis with a distance is offset back so the view still appears at its start: fromX=5
        // and toX=40 give translationX=-35.
        if (deltaX != 0) {
            view.setTranslationX((float) (-deltaX));
        }
        if (deltaY != 0) {
            view.setTranslationY((float) (-deltaY));
        }
        ArrayList arrayList = this.pendingMoves;
        MoveInfo moveInfo = new MoveInfo();
        moveInfo.holder = holder;
        moveInfo.fromX = fromX;
        moveInfo.fromY = fromY;
        moveInfo.toX = toX;
        moveInfo.toY = toY;
        arrayList.add(moveInfo);
        return true;
    }

    /**
     * Runs and clears the finishers in the inherited list b only once f reports nothing left;
     * otherwise it does nothing.
     */
    public final void dispatchFinishedWhenDone() {
        if (!f()) {
            ArrayList finishers = this.b;
            int size = finishers.size();
            for (int index = 0; index < size; index++) {
                ((Finisher) finishers.get(index)).run();
            }
            finishers.clear();
        }
    }

    /**
     * Ends holder's side of each matching change; a ChangeInfo is removed only once both of its
     * holders are null.
     */
    public final void endChangeAnimationsFor(ArrayList list, androidx.recyclerview.widget.i holder) {
        for (int size = list.size() - 1; size >= 0; size--) {
            ChangeInfo changeInfo = (ChangeInfo) list.get(size);
            if (endChangeAnimationIfNecessary(changeInfo, holder) && changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                list.remove(changeInfo);
            }
        }
    }

    /**
     * newHolder is checked first, so if one holder is on both sides, only newHolder is cleared on
     * this call. Returns false without touching the view when holder is on neither side.
     */
    public final boolean endChangeAnimationIfNecessary(ChangeInfo changeInfo, androidx.recyclerview.widget.i holder) {
        if (changeInfo.newHolder == holder) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == holder) {
            changeInfo.oldHolder = null;
        } else {
            return false;
        }
        // Alpha and translation are fully restored before c is called.
        holder.itemView.setAlpha(1.0f);
        holder.itemView.setTranslationX(0.0f);
        holder.itemView.setTranslationY(0.0f);
        c(holder);
        return true;
    }

    /**
     * Installs the shared interpolator on the view's animator, then runs d to end anything still
     * queued or running for this holder.
     */
    public final void prepareAnimation(androidx.recyclerview.widget.i holder) {
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(defaultInterpolator);
        d(holder);
    }
}
