/*
 * Namespace for the nested Episodes type; the outer class holds no fields of its own.
 */
package com.dorvobex.iptv.player.models;

/** What get_series_info gives for a series: its episodes. */
public class SeriesInfoModel {

    /** An episode; played as {server}/series/{user}/{pass}/{id}.{container_extension}. */
    public static class Episodes extends BaseModel {
        /**
         * The episode's own id, which goes into the playback path, while series_id holds the
         * parent series' id. For example, id 123 with container_extension mkv ends the path in
         * /123.mkv.
         */
        private String id;
        private String series_id;
        private String title;
        private String movie_image;
        /**
         * Stored without a leading dot, since the path template supplies it.
         */
        private String container_extension;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getSeries_id() { return series_id; }
        public void setSeries_id(String series_id) { this.series_id = series_id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getMovie_image() { return movie_image; }
        public void setMovie_image(String movie_image) { this.movie_image = movie_image; }
        public String getContainer_extension() { return container_extension; }
        public void setContainer_extension(String container_extension) { this.container_extension = container_extension; }
    }
}
