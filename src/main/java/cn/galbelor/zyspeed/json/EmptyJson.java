package cn.galbelor.zyspeed.json;

/**
 * A JSON object with no fields: the body of requests that need none, the answer of requests that
 * return none.
 */
public class EmptyJson {
}
