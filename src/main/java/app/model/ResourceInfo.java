/*
 * Carries four strings given at construction. Only label and thumbnailUrl have getters; the
 * package-private fields let code in this package read uri and mimeType.
 */
package app.model;

public class ResourceInfo {
    String label;
    String uri;
    String mimeType;
    String thumbnailUrl;
    public ResourceInfo(String label, String uri, String mimeType, String thumbnailUrl){
        this.label = label;
        this.uri = uri;
        this.mimeType = mimeType;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLabel() {
        return label;
    }
}
