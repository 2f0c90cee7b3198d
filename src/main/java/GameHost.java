/**
 * What the game canvas hosts: the fixed text tables the screens read beside labels, the strings
 * loaded from /bo. texts holds the restart banners, menuLabels the in-match captions and
 * menuNames the 32 team names, in team order.
 */
public interface GameHost {
    String[] texts = {"", "", "", "", "", "", "", "任意球", "角球", "球门球", "", "界外球", "点球", "越位"};
    String[] menuLabels = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "训练"};
    String[] menuNames = {
        "巴西", "阿根廷", "乌拉圭", "智利", "巴拉圭", "墨西哥", "美国", "加拿大",
        "德国", "法国", "意大利", "西班牙", "英格兰", "荷兰", "葡萄牙", "比利时",
        "瑞典", "丹麦", "挪威", "瑞士", "波兰", "捷克", "希腊", "土耳其",
        "中国", "日本", "韩国", "澳大利亚", "喀麦隆", "尼日利亚", "加纳", "埃及"};
}
