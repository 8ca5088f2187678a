package com.pelnerex.ai.selfai.entity.lby;

/**
 * What kind of image a face is compared with: a plain photo (Normal) or an ID-card portrait
 * (Profile).
 */
public enum MSFaceCompareImageType {
    Normal,
    Profile
}
