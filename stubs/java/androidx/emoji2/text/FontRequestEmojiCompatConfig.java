/*
 * Stand-in for androidx.emoji2's EmojiCompat font-provider config (no registry here serves it). It
 * only carries the metadata loader, made by insets.InsetsController.emojiFontConfig for the system
 * emoji font provider.
 */
package androidx.emoji2.text;

public final class FontRequestEmojiCompatConfig {
    public final FontRequestMetadataLoader metadataLoader;

    public FontRequestEmojiCompatConfig(FontRequestMetadataLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
