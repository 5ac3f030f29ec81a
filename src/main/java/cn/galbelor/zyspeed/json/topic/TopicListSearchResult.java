package cn.galbelor.zyspeed.json.topic;

/**
 * A page of topics found by a keyword, with the offset to ask for the next one.
 */
public class TopicListSearchResult extends TopicListResult {
}
