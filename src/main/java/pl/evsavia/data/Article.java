package pl.evsavia.data;

public class Article {
    public static class CanonicalUrls {
        public String onet;
        public String mobile;
    }

    public static class ContentSource {
        public String name;
        public String uuid;
    }

    public class CopyrightInfo {
        public String uuid;
        public String link;
        public String note;
        public CopyrightImageInfo image;
    }

    public class CopyrightImageInfo {
        public String uuid;
        public String url;
        public String note;
    }

    public class PublicationId {
        public String mvp;
    }

    public class Size {
        public int width;
        public int height;
    }

    public static class SubjectTopic {
        public String uuid;
        public String name;
    }

    public static class Subject {
        public SubjectTopic[] topics;
    }

    public class MetaInfo {
        public ArticleImageInfo image;
        public CopyrightInfo copyright;
        public CanonicalUrls canonicalUrls;
        public String title;
        /**
         * Kept as a raw string; no parsing or format check happens in this class.
         */
        public String dateCreated;
        public Provenance provenance;
        public ContentSource[] contentSources;
        public Subject subject;
    }

    public class ArticleImageInfo {
        public String uuid;
        public String url;
        public String source;
        public Size size;
        public String caption;
    }

    public class VideoImage {
        public String caption;
        public String imageUrl;
    }

    public class UnorderedList {
        public String items;
    }

    public class DataObj {
        public ArticleImageInfo image;
        public String text;
        public UnorderedList list;
        public PublicationId publicationId;
        public VideoImage videoImage;
        public String player;
        public boolean addSlot;
    }

    public class RenderObj {
        public String contentType;
        public String value;
    }

    /**
     * One content block; its type string can be matched against the BLOCK_TYPE constants, and data
     * holds the payload fields for it.
     */
    public class BlockObj {
        public String type;
        public String uuid;
        public DataObj data;
        public RenderObj render;
    }

    public class ContentObj {
        public BlockObj[] blocks;
    }

    public class RefObj {
        public String type;
        public String id;
        public ContentObj content;
    }

    public static class OriginUrl {
        public String url;
        public String type;

        /**
         * The only constructor takes both fields, so OriginUrl has no no-argument constructor.
         */
        public OriginUrl(String url, String type) {
            this.url = url;
            this.type = type;
        }
    }

    public static class OriginObj {
        public String id;
        public OriginUrl[] urls;
    }

    public static class Provenance {
        public OriginObj origin;
    }

    public class ManifestInfo {
        public RefObj[] refs;
    }

    /**
     * Known block type strings; nothing here restricts BlockObj.type to these values.
     */
    public static final String BLOCK_TYPE_PARAGRAPH = "paragraph";
    public static final String BLOCK_TYPE_HEADING = "heading";
    public static final String BLOCK_TYPE_LIST = "unordered_list";
    public static final String BLOCK_TYPE_IMAGE = "image";
    public static final String BLOCK_TYPE_VIDEO = "video";

    public String version;
    public MetaInfo meta;
    public ManifestInfo manifest;
}
