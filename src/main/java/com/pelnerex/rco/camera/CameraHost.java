/*
 * Declares an empty interface that CameraHelper2 implements; it has no members.
 */
package com.pelnerex.rco.camera;

public interface CameraHost {
}
