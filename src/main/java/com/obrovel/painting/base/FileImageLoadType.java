/*
 * Kinds of file a thumbnail request can name; loading branches on MUSIC alone.
 */
package com.obrovel.painting.base;

//图片文件加载方式
public enum FileImageLoadType
{
    IMAGE,
    VIDEO,
    MUSIC,
    DEFAULT,
    NAMETYPE
}
