/*
 * Wraps the current state of a java.util.regex Matcher as one match result over its input. The
 * value and range are read directly from the matcher. Groups are built once in the constructor,
 * and group values are created on first request and then reused. next() rematches from the end of
 * this match.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

public final class MatcherResult implements ChannelItem {
    public final Matcher matcher;
    public final CharSequence input;
    public final MatchGroups groups;
    /**
     * Stays null until getGroupValues first builds it.
     */
    public GroupsList groupValues;

    public MatcherResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
        this.groups = new MatchGroups(this);
    }

    @Override
    public final DestructuredValues destructured() {
        return new DestructuredValues((byte) 21, this);
    }

    @Override
    public final List getGroupValues() {
        if (this.groupValues == null) {
            this.groupValues = new GroupsList((byte) 0, this);
        }
        return this.groupValues;
    }

    @Override
    public final f43 getRange() {
        // The end is exclusive, so a match at start 3 and end 6 covers positions 3, 4 and 5.
        return ObjectEquality.rangeUntil(this.matcher.start(), this.matcher.end());
    }

    @Override
    public final MatchGroups getGroups() {
        return this.groups;
    }

    @Override
    public final String getValue() {
        String group = this.matcher.group();
        return group;
    }

    @Override
    public final MatcherResult next() {
        // An empty match advances by one character so the search moves forward.
        int end = this.matcher.end() + (this.matcher.end() == this.matcher.start() ? 1 : 0);
        // For example, a match from 2 to 4 resumes at 4, while an empty match at 5 in a
        // five-character input gives 6, which is past the length, so there is no next match.
        if (end <= this.input.length()) {
            // A fresh matcher on the same pattern and input leaves this result's own matcher state
            // unchanged.
            Matcher matcher2 = this.matcher.pattern().matcher(this.input);
            MatcherResult nextMatch = fe8.r(matcher2, end, this.input);
            return nextMatch;
        } else {
            return null;
        }
    }
}
