/*
 * Collects stateless helpers for string building, vector paths, mask-driven default arguments,
 * intrinsic measurement and ModifierLocal access. The intrinsic functions wrap each child in
 * DefaultIntrinsicMeasurable, run a MeasurePolicy or MultiContentMeasurePolicy inside an
 * IntrinsicsMeasureScope and read back one dimension of the result. findModifierLocal reads what
 * setModifierLocal writes: it walks up modifier chains and parent layout nodes until a
 * ModifierLocalModifierNode provides the key. The defaults wrappers share one pattern: a set bit
 * in mask swaps an argument for a fixed value, and a non-null superMarker goes to
 * ThrowHelpers.throwUnsupported instead of calling through. Visibility errors are suppressed so
 * the file can reach Compose internals such as NodeKind, LayoutNode and MutableVector.pop.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.runtime.Applier
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.internal.throwIllegalArgumentException
import androidx.compose.ui.internal.throwIllegalStateException
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.DefaultIntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.IntrinsicMinMax
import androidx.compose.ui.layout.IntrinsicWidthHeight
import androidx.compose.ui.layout.IntrinsicsMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.RulerScope
import androidx.compose.ui.modifier.EmptyMap
import androidx.compose.ui.modifier.ModifierLocal
import androidx.compose.ui.modifier.ModifierLocalModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.NodeKind
import androidx.compose.ui.node.pop
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.media3.session.SessionResult

import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.ui.screens.music.MusicActions

object LayoutUtils {
    /**
     * Appends to the caller's builder, so sb keeps a1 and a2 afterwards. The result is the
     * builder's whole content, not just the two new values.
     */
    inline fun appendToString(sb: StringBuilder, a1: Any?, a2: Char) = sb.append(a1).append(a2).toString()
    /**
     * Same as appendToString but with three strings; StringBuilder appends a null argument as the
     * text null.
     */
    inline fun appendStrings(sb: StringBuilder, a1: String?, a2: String?, a3: String?) = sb.append(a1).append(a2).append(a3).toString()
    /**
     * Returns the StringBuilder itself, not a String, and puts a2 before a1: (5, "id=", null, "x")
     * builds id=5nullx.
     */
    inline fun concatLongStrings(a1: Long, a2: String, a3: String?, a4: String?) = StringBuilder(a2).append(a1).append(a3).append(a4)
    /**
     * Returns a StringBuilder filled in argument order: ("w=", 3, ", h=", 4, null) builds w=3,
     * h=4null.
     */
    inline fun concatIntStrings(a1: String, b1: Int, a2: String?, b2: Int, a3: String?) = StringBuilder(a1).append(b1).append(a2).append(b2).append(a3)
    /**
     * Draws an absolute line to (x1, y1), then moves vertically by x2 and horizontally by x3, both
     * relative. It closes the subpath and returns every node the builder holds, including any
     * added before this call.
     */
    inline fun buildPathNodes(builder: PathBuilder, x1: Float, y1: Float, x2: Float, x3: Float): List<PathNode> {
        builder.lineTo(x1, y1)
        builder.verticalLineToRelative(x2)
        builder.horizontalLineToRelative(x3)
        builder.close()
        return builder.nodes
    }

    /**
     * Writes l under key1 and then r under key2; if the two keys are equal, r overwrites l.
     */
    inline fun putPair(l: Int, map: HashMap<String, Int>, key1: String, r: Int, key2: String) {
        map[key1] = l
        map[key2] = r
    }

    /**
     * Absolute counterpart of buildPathNodes: x2 is a target y and x3 a target x. Nothing is
     * returned, so the caller reads builder.nodes itself.
     */
    inline fun buildHorizontalPath(builder: PathBuilder, x1: Float, y1: Float, x2: Float, x3: Float) {
        builder.lineTo(x1, y1)
        builder.verticalLineTo(x2)
        builder.horizontalLineTo(x3)
        builder.close()
    }

    inline fun hasApplier(applier: Applier<*>?) = applier != null
    inline fun isNotNull(value: Any?) = value != null
    /**
     * Uses only relative steps: vertical by x1, then a line by dx = y1 and dy = x2, then vertical
     * by x3. There is no close, so the subpath stays open for more segments.
     */
    inline fun buildVerticalSegments(builder: PathBuilder, x1: Float, y1: Float, x2: Float, x3: Float) {
        builder.verticalLineToRelative(x1)
        builder.lineToRelative(y1, x2)
        builder.verticalLineToRelative(x3)
    }

    /**
     * Alternates absolute and relative steps. From (0,0) with (10, 5, 3, 2) the pen visits (0,10),
     * (5,10), (5,13) and (2,13).
     */
    inline fun buildMixedSegments(builder: PathBuilder, x1: Float, y1: Float, x2: Float, y2: Float) {
        builder.verticalLineTo(x1)
        builder.horizontalLineToRelative(y1)
        builder.verticalLineToRelative(x2)
        builder.horizontalLineTo(y2)
    }

    // Bit 2 of mask selects the default start index.
    inline fun playWithDefaults(actions: MusicActions, tracks: List<MusicTrack>, startIndex: Int, mask: Int, superMarker: Any?) {
        // A null superMarker is the only path that calls play. With mask 3 the 2 bit is set, so
        // play starts at index 0 regardless of startIndex; mask 1 keeps startIndex.
        if (superMarker == null) {
            actions.play(tracks, if (mask and 2 != 0) 0 else startIndex)
            return
        }
        // A non-null superMarker never reaches play; the helper receives a message naming the
        // function.
        ThrowHelpers.throwUnsupported("Super calls with default arguments not supported in this target, function: play")
    }

    /**
     * A Modifier.Element is a single link, so both any and all reduce to one predicate call and
     * give the same answer.
     */
    inline fun anyElement(mod: Modifier.Element, predicate: (Modifier.Element) -> Boolean) = predicate(mod)
    inline fun allElements(mod: Modifier.Element, predicate: (Modifier.Element) -> Boolean) = predicate(mod)

    @Suppress("UNCHECKED_CAST")
    fun <T> findModifierLocal(node: ModifierLocalModifierNode, key: ModifierLocal<T>): T {
        if (!node.node.isAttached) throwIllegalArgumentException("ModifierLocal accessed from an unattached node")
        // Bit mask built from NodeKind(32); every filter below tests kindSet against it, so nodes
        // without that bit are never inspected.
        val kind = NodeKind<Modifier.Node>(32).mask
        if (!node.node.isAttached) throwIllegalStateException("visitAncestors called on an unattached node")
        // Starting from the parent keeps a node from reading the values it provides itself.
        var nextNode: Modifier.Node? = node.node.parent
        var layoutNode: LayoutNode? = node.requireLayoutNode()

        while (layoutNode != null) {
            // Skips a whole LayoutNode's chain unless ComposeHelpers.getAggregateChildKindSet
            // reports the kind bit for it.
            if (ComposeHelpers.getAggregateChildKindSet(layoutNode) and kind != 0) {
                var next = nextNode
                while (next != null) {
                    // Only chain nodes carrying the bit are searched, including their delegates.
                    if (next.kindSet and kind != 0) {
                        var node: Modifier.Node? = next
                        // Created lazily, only once some node has two or more matching delegates.
                        var stack: MutableVector<Modifier.Node>? = null

                        while (node != null) {
                            when (node) {
                                is ModifierLocalModifierNode -> {
                                    // The first provider holding key wins. A provider lacking the
                                    // key is not expanded further; the search continues with the
                                    // stack or the next ancestor.
                                    if (node.providedValues.contains(key)) return node.providedValues[key] as T
                                }

                                else -> {
                                    // Walks the delegate chain through child.child. A single
                                    // matching delegate replaces node directly. From the second
                                    // match on, the pending node and each further match go on the
                                    // stack, so delegates A, B and C are visited as C, B, A.
                                    if (node.kindSet and kind != 0 && node is DelegatingNode) {
                                        var child = node.delegate
                                        var delegatesFound = 0

                                        while (child != null) {
                                            if (child.kindSet and kind != 0) {
                                                ++delegatesFound
                                                if (delegatesFound == 1) {
                                                    node = child
                                                } else {
                                                    // Initial capacity 16, size 0.
                                                    if (stack == null) stack = MutableVector(arrayOfNulls<Modifier.Node>(16), 0)
                                                    if (node != null) {
                                                        stack!!.add(node)
                                                        node = null
                                                    }

                                                    stack.add(child)
                                                }
                                            }

                                            child = child.child
                                        }

                                        // With exactly one match, node already points at that
                                        // delegate, so the loop restarts on it without using the
                                        // stack.
                                        if (delegatesFound == 1) continue
                                    }
                                }
                            }

                            // pop takes the possibly null stack; when it gives null the inner loop
                            // ends and the scan moves on to next.parent.
                            node = stack.pop()
                        }
                    }

                    next = next.parent
                }
            }

            // Moves to the parent layout node and restarts from the tail of its chain; past the
            // root, layoutNode becomes null and the outer loop ends.
            layoutNode = layoutNode.parent
            nextNode = layoutNode?.let { it.nodes.tail }
        }

        // Reached only when no ancestor chain provides key.
        return key.defaultFactory()
    }

    /**
     * Returns the max intrinsic height for a given width. Each child is wrapped to answer with its
     * max intrinsic height, and the policy measures them under a width bound of constraint with
     * unbounded height. The height of the resulting MeasureResult is returned. An empty list is
     * passed through empty.
     */
    fun measureMaxIntrinsicHeight(policy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<Measurable>(measurables.size)
        for (i in measurables.indices) {
            val item = measurables[i]
            intrinsicMeasurables.add(DefaultIntrinsicMeasurable(item, IntrinsicMinMax.Max, IntrinsicWidthHeight.Height))
        }

        // Positional arguments are minWidth and maxWidth; constraint 200 gives Constraints(0, 200,
        // 0, Infinity).
        val constraints = Constraints(0, constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.height
    }

    /**
     * Multi-slot form of measureMaxIntrinsicHeight. The nested list keeps one inner list per slot
     * in the same order, so the policy sees the slot grouping unchanged.
     */
    fun measureMaxIntrinsicHeightMulti(policy: MultiContentMeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<List<IntrinsicMeasurable>>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<List<Measurable>>(measurables.size)
        for (i in measurables.indices) {
            val items = measurables[i]
            val itemMeasurables = ArrayList<Measurable>(items.size)
            for (j in items.indices) {
                itemMeasurables.add(DefaultIntrinsicMeasurable(items[j], IntrinsicMinMax.Max, IntrinsicWidthHeight.Height))
            }
            intrinsicMeasurables.add(itemMeasurables)
        }

        val constraints = Constraints(0, constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.height
    }

    /**
     * Returns the max intrinsic width for a given height. constraint becomes maxHeight while width
     * keeps its default range of 0 to Infinity, and the result's width is returned.
     */
    fun measureMaxIntrinsicWidth(policy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<Measurable>(measurables.size)
        for (i in measurables.indices) {
            val item = measurables[i]
            intrinsicMeasurables.add(DefaultIntrinsicMeasurable(item, IntrinsicMinMax.Max, IntrinsicWidthHeight.Width))
        }

        val constraints = Constraints(maxHeight = constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.width
    }

    /**
     * Multi-slot form of measureMaxIntrinsicWidth, keeping the same per-slot grouping.
     */
    fun measureMaxIntrinsicWidthMulti(policy: MultiContentMeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<List<IntrinsicMeasurable>>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<List<Measurable>>(measurables.size)
        for (i in measurables.indices) {
            val items = measurables[i]
            val itemMeasurables = ArrayList<Measurable>(items.size)
            for (j in items.indices) {
                itemMeasurables.add(DefaultIntrinsicMeasurable(items[j], IntrinsicMinMax.Max, IntrinsicWidthHeight.Width))
            }
            intrinsicMeasurables.add(itemMeasurables)
        }

        val constraints = Constraints(maxHeight = constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.width
    }

    /**
     * Works like measureMaxIntrinsicHeight, except each child answers with its min intrinsic
     * height.
     */
    fun measureMinIntrinsicHeight(policy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<Measurable>(measurables.size)
        for (i in measurables.indices) {
            val item = measurables[i]
            intrinsicMeasurables.add(DefaultIntrinsicMeasurable(item, IntrinsicMinMax.Min, IntrinsicWidthHeight.Height))
        }

        val constraints = Constraints(0, constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.height
    }

    /**
     * Multi-slot form of measureMinIntrinsicHeight.
     */
    fun measureMinIntrinsicHeightMulti(policy: MultiContentMeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<List<IntrinsicMeasurable>>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<List<Measurable>>(measurables.size)
        for (i in measurables.indices) {
            val items = measurables[i]
            val itemMeasurables = ArrayList<Measurable>(items.size)
            for (j in items.indices) {
                itemMeasurables.add(DefaultIntrinsicMeasurable(items[j], IntrinsicMinMax.Min, IntrinsicWidthHeight.Height))
            }
            intrinsicMeasurables.add(itemMeasurables)
        }

        val constraints = Constraints(0, constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.height
    }

    /**
     * Min counterpart of measureMaxIntrinsicWidth, with constraint again used as maxHeight.
     */
    fun measureMinIntrinsicWidth(policy: MeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<Measurable>(measurables.size)
        for (i in measurables.indices) {
            val item = measurables[i]
            intrinsicMeasurables.add(DefaultIntrinsicMeasurable(item, IntrinsicMinMax.Min, IntrinsicWidthHeight.Width))
        }

        val constraints = Constraints(maxHeight = constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.width
    }

    /**
     * Multi-slot form of measureMinIntrinsicWidth.
     */
    fun measureMinIntrinsicWidthMulti(policy: MultiContentMeasurePolicy, scope: IntrinsicMeasureScope, measurables: List<List<IntrinsicMeasurable>>, constraint: Int): Int {
        val intrinsicMeasurables = ArrayList<List<Measurable>>(measurables.size)
        for (i in measurables.indices) {
            val items = measurables[i]
            val itemMeasurables = ArrayList<Measurable>(items.size)
            for (j in items.indices) {
                itemMeasurables.add(DefaultIntrinsicMeasurable(items[j], IntrinsicMinMax.Min, IntrinsicWidthHeight.Width))
            }
            intrinsicMeasurables.add(itemMeasurables)
        }

        val constraints = Constraints(maxHeight = constraint)
        return with(policy) { IntrinsicsMeasureScope(scope, scope.layoutDirection).measure(intrinsicMeasurables, constraints) }.width
    }

    /**
     * Replaces the value node provides for key, which findModifierLocal then returns to
     * descendants. Both checks throw IllegalArgumentException: providedValues must be overridden
     * with a map other than EmptyMap, and key must already be in it. So this can change values but
     * never add keys.
     */
    fun <T> setModifierLocal(node: ModifierLocalModifierNode, key: ModifierLocal<T>, value: T) {
        if (node.providedValues === EmptyMap) {
            throwIllegalArgumentException("In order to provide locals you must override providedValues: ModifierLocalMap")
        }
        if (!node.providedValues.contains(key)) {
            throwIllegalArgumentException("Any provided key must be initially provided in the overridden providedValues: ModifierLocalMap property. Key $key was not found.")
        }
        node.providedValues[key] = value
    }

    /**
     * Calls [MdbListApi.getListItems], using the default value of each parameter whose bit is set in [mask].
     */
    suspend fun MdbListApi.getListItemsWithDefaults(
        listId: Long,
        sort: String?,
        order: String?,
        limit: Int,
        offset: Int,
        genre: String?,
        mask: Int,
        superMarker: Any?
    ): Any? {
        // Each bit from 2 to 0x20 replaces one argument after listId, in parameter order; listId
        // is always passed as given. The defaults are: sort and order become null, limit 1000,
        // offset 0, and genre the string true. For example, mask 0x18 sends limit 1000 and offset
        // 0 but keeps sort, order and genre.
        if (superMarker == null) {
            return getListItems(
                listId,
                if (mask and 2 != 0) null else sort,
                if (mask and 4 != 0) null else order,
                if (mask and 8 != 0) 1000 else limit,
                if (mask and 0x10 != 0) 0 else offset,
                if (mask and 0x20 != 0) "true" else genre
            )
        }
        // A non-null superMarker skips the call; null is returned only if throwUnsupported returns
        // normally.
        ThrowHelpers.throwUnsupported("Super calls with default arguments not supported in this target, function: getListItems")
        return null
    }

    /**
     * Calls [MeasureScope.layout], using empty alignment lines when bit 4 of [mask] is set.
     */
    inline fun MeasureScope.layoutWithDefaults(
        width: Int,
        height: Int,
        alignmentLines: Map<AlignmentLine, Int>,
        noinline placementBlock: Placeable.PlacementScope.() -> Unit,
        mask: Int,
        superMarker: Any?
    ): MeasureResult? {
        // Mask 4 calls layout with emptyMap(); any mask without that bit passes alignmentLines
        // through. width, height and placementBlock are never replaced.
        if (superMarker == null) {
            return layout(width, height, if (mask and 4 != 0) emptyMap() else alignmentLines, placementBlock)
        }
        // A non-null superMarker never calls layout; null follows only if throwUnsupported
        // returns.
        ThrowHelpers.throwUnsupported("Super calls with default arguments not supported in this target, function: layout")
        return null
    }

    /**
     * Calls [MeasureScope.layout] with rulers, using empty alignment lines when bit 4 of [mask] is set
     * and no rulers when bit 8 is set.
     */
    inline fun MeasureScope.layoutWithOptionalFunction(
        width: Int,
        height: Int,
        alignmentLines: Map<AlignmentLine, Int>,
        noinline rulers: (RulerScope.() -> Unit)?,
        noinline placementBlock: Placeable.PlacementScope.() -> Unit,
        mask: Int,
        superMarker: Any?
    ): MeasureResult? {
        // The bits act independently: mask 0x0C drops both the alignment lines and the rulers,
        // while mask 8 drops only the rulers.
        if (superMarker == null) {
            return layout(
                width,
                height,
                if (mask and 4 != 0) emptyMap() else alignmentLines,
                if (mask and 8 != 0) null else rulers,
                placementBlock
            )
        }
        ThrowHelpers.throwUnsupported("Super calls with default arguments not supported in this target, function: layout")
        return null
    }

    /**
     * Adds b straight to the underlying dp value, so 4.dp plus 2f is 6.dp.
     */
    @JvmName("plusFloat")
    inline operator fun Dp.plus(b: Float): Dp = Dp(value + b)

    /**
     * Folds the high 32 bits into the low 32 with xor and keeps the low half: 0x1_0000_0003 gives
     * 1 xor 3 = 2.
     */
    inline fun Long.hashCode(): Int = (this xor (this ushr 32)).toInt()
    /**
     * Builds SessionResult(errorCode) and hands it to ParcelWriter.immediateFuture.
     */
    inline fun immediateSessionResult(errorCode: Int): ListenableFuture3<SessionResult> {
        return ParcelWriter.immediateFuture(SessionResult(errorCode))
    }

    /**
     * value is used only by Checks.verify; the returned DummyHolder is built without it.
     */
    inline fun newObjectHolder(value: Any?): DummyHolder {
        Checks.verify(value)
        return DummyHolder()
    }

    /**
     * Starts a new builder at (x, y) and draws vertically to the absolute y len, keeping x. The
     * builder is returned open for more segments.
     */
    inline fun startVerticalPath(x: Float, y: Float, len: Float): PathBuilder {
        val builder = PathBuilder()
        builder.moveTo(x, y)
        builder.verticalLineTo(len)
        return builder
    }

    /**
     * From (x, y) the path goes vertically to y2, horizontally to len1, then vertically by len2
     * relative. For example, (0, 0, 10, 5, -3) visits (0,10), (5,10) and (5,7).
     */
    inline fun startVerticalHorizontalPath(x: Float, y: Float, y2: Float, len1: Float, len2: Float): PathBuilder {
        val builder = PathBuilder()
        builder.moveTo(x, y)
        builder.verticalLineTo(y2)
        builder.horizontalLineTo(len1)
        builder.verticalLineToRelative(len2)
        return builder
    }

    /**
     * part comes before value: (42, "n=") gives n=42.
     */
    inline fun concatLongString(value: Long, part: String): String {
        return StringBuilder(part).append(value).toString()
    }

    /**
     * Mutates the caller's builder and returns its whole content, not just the appended part.
     */
    inline fun appendLongAndString(value: Long, suffix: String?, builder: StringBuilder): String {
        builder.append(value).append(suffix)
        return builder.toString()
    }

    /**
     * Uses a new builder in argument order; null parts appear as the text null.
     */
    inline fun concatWithInts(part1: String, int1: Int, part2: String?, int2: Int, part3: String?): String {
        return StringBuilder(part1).append(int1).append(part2).append(int2).append(part3).toString()
    }

    inline fun concatStrings(first: String, second: String?, third: String?): String {
        return StringBuilder(first).append(second).append(third).toString()
    }

    /**
     * Mutates builder and returns its full content, like appendLongAndString.
     */
    inline fun appendWithInts(builder: StringBuilder, int1: Int, part1: String?, int2: Int, part2: String?): String {
        builder.append(int1).append(part1).append(int2).append(part2)
        return builder.toString()
    }
}
