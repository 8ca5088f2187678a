package util;

/**
 * A face's features and where it stands in the image (DetectFaceHelper2).
 */
public class FacePair<F, R> {
    private final F features;
    private final R rect;

    public FacePair(F features, R rect) {
        this.features = features;
        this.rect = rect;
    }

    public F getFeatures() {
        return features;
    }

    public R getRect() {
        return rect;
    }
}
