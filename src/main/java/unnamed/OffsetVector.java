/*
 * Keeps a fixed origin and a running direction vector. The vector starts as the unit vector of the
 * given direction, or as zero if that direction has zero length. accumulate adds the unit vector
 * pointing from the origin toward a point, and accumulateVector adds another instance's running
 * vector. When an addition would exactly cancel the current vector, both methods instead turn it a
 * quarter turn and set flipped.
 */
package unnamed;

public final class OffsetVector {

    public float vectorX;

    public float vectorY;
    /**
     * Set once an exact cancellation has been replaced by a rotation, and never cleared.
     */
    public boolean flipped;
    public final float originX;
    public final float originY;

    public OffsetVector(float originX, float originY, float dirX, float dirY) {
        this.vectorX = 0.0f;
        this.vectorY = 0.0f;
        this.flipped = false;
        this.originX = originX;
        this.originY = originY;
        // Example: direction (3,4) has length 5, so the vector starts as (0.6,0.8).
        double sqrt = Math.sqrt((dirY * dirY) + (dirX * dirX));
        if (sqrt != 0.0d) {
            this.vectorX = (float) (dirX / sqrt);
            this.vectorY = (float) (dirY / sqrt);
        }
    }

    public final void accumulate(float x, float y) {
        float dx = x - this.originX;
        float dy = y - this.originY;
        double sqrt = Math.sqrt((dy * dy) + (dx * dx));
        if (sqrt != 0.0d) {
            // A point that lies exactly at the origin is added as (0,0), without normalization.
            dx = (float) (dx / sqrt);
            dy = (float) (dy / sqrt);
        }
        float currentX = this.vectorX;
        // Exact-opposite check, for example current (1,0) and incoming (-1,0). Instead of summing
        // to zero, the vector becomes (-dy,dx) = (0,-1).
        if (dx == -currentX) {
            float currentY = this.vectorY;
            if (dy == -currentY) {
                this.flipped = true;
                this.vectorX = -dy;
                this.vectorY = dx;
                return;
            }
        }
        this.vectorX = currentX + dx;
        this.vectorY += dy;
    }

    /**
     * Same rule as accumulate, but the other vector is used as it is, without normalization, and
     * its origin is ignored.
     */
    public final void accumulateVector(OffsetVector other) {
        float otherX = other.vectorX;
        float currentX = this.vectorX;
        if (otherX == -currentX) {
            float otherY = other.vectorY;
            float currentY = this.vectorY;
            if (otherY == -currentY) {
                this.flipped = true;
                this.vectorX = -otherY;
                this.vectorY = otherX;
                return;
            }
        }
        this.vectorX = currentX + otherX;
        this.vectorY += other.vectorY;
    }

    @Override
    public final String toString() {
        return "(" + this.originX + "," + this.originY + " " + this.vectorX + "," + this.vectorY + ")";
    }
}
