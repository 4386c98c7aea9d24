/*
 * A compiled regular expression whose replace hands every match to a function and puts the
 * function's text in its place (the text is used literally, so $ and \ in it need no escaping).
 */
package regex;

import java.util.function.Function;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexRule {
    public final Pattern pattern;

    public RegexRule(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public String replace(CharSequence input, Function<? super MatchResult, ? extends CharSequence> transform) {
        Matcher matcher = pattern.matcher(input);
        if (!matcher.find()) return input.toString();
        StringBuilder sb = new StringBuilder(input.length());
        int last = 0;
        do {
            sb.append(input, last, matcher.start());
            sb.append(transform.apply(matcher.toMatchResult()));
            last = matcher.end();
        } while (matcher.find());
        sb.append(input, last, input.length());
        return sb.toString();
    }
}
