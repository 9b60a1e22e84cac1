// Stand-in for ijkplayer's IjkMediaMeta: only the type of MediaInfo.mMeta, which nothing fills, so it has no members.
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {
}
