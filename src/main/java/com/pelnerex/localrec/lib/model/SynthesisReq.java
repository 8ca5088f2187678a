/*
 * Models a merge request as a tree of beans. The outer object carries an attach string and one
 * merge spec, and the spec names two audio inputs, two video inputs and an output, plus layout and
 * flag codes. Each input is a small holder of one file path, and the output adds three path
 * strings and a frame size. Callers fill the tree top-down through setters; nothing is created
 * automatically, so every nested bean reads null until set.
 */
package com.pelnerex.localrec.lib.model;

public class SynthesisReq {

    private String attach;
    private AvvmergeBean avvmerge;

    public String getAttach() {
        return attach;
    }

    public AvvmergeBean getAvvmerge() {
        return avvmerge;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setAvvmerge(AvvmergeBean avvmerge) {
        this.avvmerge = avvmerge;
    }

    /**
     * Only os and the output's frame size start with non-zero defaults. style starts at 0,
     * portrait full screen per its comment, and raw_material_merge_flg starts at 0 rather than the
     * documented 1.
     */
    public static class AvvmergeBean {

        private AudioBean audio;

        /**
         * Uses the same AudioBean type as audio, so the two audio inputs are identical holders
         * told apart only by which setter filled them.
         */
        private AudioBean audio_1;

        private OutputBean output;

        /**
         * Video1Bean and Video2Bean have the same single-file shape but are distinct types, so one
         * cannot be passed where the other is expected.
         */
        private Video1Bean video_1;

        private Video2Bean video_2;

        /**
         * Starts at 1 for every new spec, and setOs overwrites it.
         */
        private int os = 1;
        /**
         * 归档标识    1拼接视频
         */

        private int raw_material_merge_flg;
        /**
         * 视频合成样式:
         * 0人像全屏 ;1ppt全屏 ;  2画中画1  ;3画中画2 ;  4画中画3  ; 5 画中画4 ; 6  左右 ; 7上下; 9人像放头像框
         */

        private int style;

        public AudioBean getAudio() {
            return audio;
        }

        public AudioBean getAudio_1() {
            return audio_1;
        }

        public int getOs() {
            return os;
        }

        public OutputBean getOutput() {
            return output;
        }

        /**
         * The getter and setter keep the underscore spelling, so property names derived from them
         * match the field names exactly.
         */
        public int getRaw_material_merge_flg() {
            return raw_material_merge_flg;
        }

        public int getStyle() {
            return style;
        }

        public Video1Bean getVideo_1() {
            return video_1;
        }

        public Video2Bean getVideo_2() {
            return video_2;
        }

        public void setAudio(AudioBean audio) {
            this.audio = audio;
        }

        public void setAudio_1(AudioBean audio_1) {
            this.audio_1 = audio_1;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setOutput(OutputBean output) {
            this.output = output;
        }

        public void setRaw_material_merge_flg(int raw_material_merge_flg) {
            this.raw_material_merge_flg = raw_material_merge_flg;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setVideo_1(Video1Bean video_1) {
            this.video_1 = video_1;
        }

        public void setVideo_2(Video2Bean video_2) {
            this.video_2 = video_2;
        }

        public static class OutputBean {
            /**
             * Three separate output path strings, each null until set; nothing here checks that
             * they differ.
             */
            private String file_merge_all;
            private String file_raw_camera;
            private String file_raw_screen;
            /**
             * The defaults give a 1280 by 720 frame, a 16:9 ratio, since 1280 / 720 = 16 / 9.
             * Setting only one side changes that ratio.
             */
            private int height = 720;
            private int width = 1280;

            public String getFile_merge_all() {
                return file_merge_all;
            }

            public String getFile_raw_camera() {
                return file_raw_camera;
            }

            public String getFile_raw_screen() {
                return file_raw_screen;
            }

            public int getHeight() {
                return height;
            }

            public int getWidth() {
                return width;
            }

            public void setFile_merge_all(String file_merge_all) {
                this.file_merge_all = file_merge_all;
            }

            public void setFile_raw_camera(String file_raw_camera) {
                this.file_raw_camera = file_raw_camera;
            }

            public void setFile_raw_screen(String file_raw_screen) {
                this.file_raw_screen = file_raw_screen;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }

        public static class AudioBean {
            private String file;

            public String getFile() {
                return file;
            }

            public void setFile(String file) {
                this.file = file;
            }
        }

        public static class Video2Bean {
            private String file;

            public String getFile() {
                return file;
            }

            public void setFile(String file) {
                this.file = file;
            }
        }

        public static class Video1Bean {
            private String file;

            public String getFile() {
                return file;
            }

            public void setFile(String file) {
                this.file = file;
            }
        }
    }
}
