/*
 * Placement callback that positions three measured Placeables for a navigation layout when run
 * with a PlacementScope. It captures the placeables, two coordinates, three offsets and an
 * alignment value. The kind byte picks the target: NavigationBarKt.h for 0, NavigationItemKt.g for
 * 1, and NavigationRailKt.f for any other value. Each target gets the same arguments in the same
 * order, ending with the scope.
 */
package unnamed;

import androidx.compose.material3.NavigationBarKt;
import androidx.compose.material3.NavigationItemKt;
import androidx.compose.material3.NavigationRailKt;
import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class NavigationPlacementLambda implements Function1 {
    public final int alignment;
    public final byte kind;
    public final Placeable firstPlaceable;
    public final Placeable secondPlaceable;
    public final Placeable thirdPlaceable;
    public final int x;
    public final int y;
    public final int offsetA;
    public final int offsetB;
    public final int offsetC;

    /**
     * Always sets kind 1, so invoke goes to NavigationItemKt.g. In this constructor x and y follow
     * the first placeable directly, and offsetA and offsetB come before the third placeable.
     */
    public NavigationPlacementLambda(Placeable placeable, int x, int y, Placeable secondPlaceable, int offsetA, int offsetB, Placeable thirdPlaceable, int offsetC, int alignment) {
        this.kind = 1;
        this.firstPlaceable = placeable;
        this.x = x;
        this.y = y;
        this.secondPlaceable = secondPlaceable;
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        this.thirdPlaceable = thirdPlaceable;
        this.offsetC = offsetC;
        this.alignment = alignment;
    }

    /**
     * Takes the second placeable before x and y, and an explicit kind. Both constructors fill the
     * same fields, so the argument order passed on is set by invoke, not by which constructor ran.
     */
    public NavigationPlacementLambda(Placeable placeable, Placeable secondPlaceable, int x, int y, Placeable thirdPlaceable, int offsetA, int offsetB, int offsetC, int alignment, byte kind) {
        this.kind = kind;
        this.firstPlaceable = placeable;
        this.secondPlaceable = secondPlaceable;
        this.x = x;
        this.y = y;
        this.thirdPlaceable = thirdPlaceable;
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        this.offsetC = offsetC;
        this.alignment = alignment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each branch returns its target's result. Kinds above 1 and negative kinds all go to the
        // rail target.
        switch (this.kind) {
            case 0:
                return NavigationBarKt.h(this.firstPlaceable, this.x, this.y, this.secondPlaceable, this.offsetA, this.offsetB, this.thirdPlaceable, this.offsetC, this.alignment, (Placeable.PlacementScope) obj);
            case 1:
                return NavigationItemKt.g(this.firstPlaceable, this.x, this.y, this.secondPlaceable, this.offsetA, this.offsetB, this.thirdPlaceable, this.offsetC, this.alignment, (Placeable.PlacementScope) obj);
            default:
                return NavigationRailKt.f(this.firstPlaceable, this.x, this.y, this.secondPlaceable, this.offsetA, this.offsetB, this.thirdPlaceable, this.offsetC, this.alignment, (Placeable.PlacementScope) obj);
        }
    }
}
