package com.cytara.mahjongsolitaire;

/**
 * A text image from TextImage.createImage: its size and its row-major ARGB pixels.
 */
public class ImageInfo
{
    public int m_nWidth;
    public int m_nHeight;
    public int[] m_arrPixels;

    public ImageInfo(int nWidth, int nHeight, int[] arrPixels)
    {
        m_nWidth = nWidth;
        m_nHeight = nHeight;
        m_arrPixels = arrPixels;
    }
}
