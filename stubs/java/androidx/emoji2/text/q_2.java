/*
 * Stand-in for androidx.emoji2's EmojiCompat font-provider config (Google's Maven is not reachable
 * here), under the obfuscated name its caller uses. It only carries the metadata loader a, made by
 * insets.InsetsController.emojiFontConfig for the system emoji font provider.
 */
package androidx.emoji2.text;

public final class q_2 {
    public final p_2 a;

    public q_2(p_2 a) {
        this.a = a;
    }
}
