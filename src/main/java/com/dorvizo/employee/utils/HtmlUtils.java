/*
 * Builds page URLs for image-text and product detail content from an id. It also prepares HTML for
 * display by resetting margins and stretching images to full width, either by rewriting the markup
 * with jsoup or by running a script inside a loaded WebView.
 */
package com.dorvizo.employee.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import org.jsoup.nodes.Document;

public class HtmlUtils {

    private static String logTag = "HtmlUtils";

    /**
     * 获取指定详情图片文本的链接
     *
     * @param selectId 图文链接对应的后台id
     */
    public static String getImageTextUrl(int selectId) {
        // %s formats the int as its decimal text, and token is left with an empty value; id 12
        // gives "...imageText.html?id=12&token=".
        String imageTextUrl = String.format("%s?id=%s&token=", "https://api.shop.example/imageText.html", selectId);

        LogUtils.debug(logTag, "imageTextUrl: " + imageTextUrl);

        return imageTextUrl;
    }

    /**
     * 获取商品图文详情的链接
     *
     * @param productId 商品id
     */
    public static String getProductTextUrl(int productId) {
        String productTextUrl = String.format("%s?id=%s", "https://api.shop.example/productText.html", productId);

        LogUtils.debug(logTag, "imageTextUrl: " + productTextUrl);

        return productTextUrl;
    }

    /**
     * 解析HTML文本；清除默认边距，并让<img>标签宽度自适应
     *
     * @param content HTML文本
     */
    public static String formatHtml(String content) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        // jsoup always builds html, head and body elements, so the head lookup below finds one
        // even for empty input.
        Document document = org.jsoup.Jsoup.parse(content);

        // 清除默认边距
        org.jsoup.nodes.Element clearBoardElement = document.select("head").get(0);
        // The reset style goes into head so it applies to the whole body.
        clearBoardElement.append("<style>*,body,html,div,p,img{border:0;margin:0;padding:0}</style>");

        // 获取所有img标签
        for (org.jsoup.nodes.Element element : document.select("img")) {
            // 设置图片宽度，自适应屏幕
            element.attr("width", "100%").attr("height", "auto");
        }

        // toString returns the full document, including the generated html, head and body
        // wrappers.
        return document.toString();
    }

    /**
     * 适配WebView加载的HTML中图片的宽度，默认与手机屏幕宽度一样，防止HTML图片的宽度超过手机屏幕宽度。
     * 图片自适应手机屏幕
     *
     * @param webView 网页视图
     */
    public static void adaptImagesInWebView(WebView webView) {
        // Runs as a javascript: URL, so it only changes img elements already in the page and needs
        // JavaScript enabled on the WebView; call it after the page has loaded.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];       " +
                "img.style.maxWidth = '100%'; " +
                "img.style.width = '100%'; " +
                "img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

}
