/*
 * Plain holder for an audio file's path, id and duration. Equality and hash use only path and
 * duration, so two sources with different ids but the same path and duration are equal.
 */
package unnamed;

public class AudioSource {
    public String path;
    public long id;
    public long duration;

    public AudioSource() {
    }

    public AudioSource(String path, long id) {
        this.path = path;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioSource that = (AudioSource) o;

        if (duration != that.duration) return false;
        return path != null ? path.equals(that.path) : that.path == null;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

}
