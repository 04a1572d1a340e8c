/*
 * Checks formatImgColToJson: rows with an img key go into data, the row with count becomes
 * imgCounts, and an empty list or null both give {"data":[]} without imgCounts.
 */
package cn.draridex.e3.platform.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilTest {
	@Test
	public void imageColumns() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(Arrays.asList(
				Collections.<String, Object>singletonMap("img", "a.png"), Collections.<String, Object>singletonMap("count", 1)));
		assertEquals("{\"data\":[{\"img\":\"a.png\"}],\"imgCounts\":{\"count\":1}}", JsonUtil.formatImgColToJson(result));
		assertEquals("{\"data\":[]}", JsonUtil.formatImgColToJson(new ArrayList<Map<String, Object>>()));
		assertEquals("{\"data\":[]}", JsonUtil.formatImgColToJson(null));
	}
}
