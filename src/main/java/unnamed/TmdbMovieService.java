/*
 * Declares the movie endpoints of the TMDB API as an interface of request methods. Each method's
 * annotation gives the HTTP verb and relative path. @PathValue fills {movie_id}, @QueryValue adds
 * a named query parameter, and the response comes back typed as a RetrofitCall of the matching
 * tmdb2 entity. Most methods are GET reads. rateMovie posts a RatingObject and deleteMovieRating
 * deletes on the same rating path.
 */
package unnamed;

import com.uwetrottmann.tmdb2.entities.AccountStates;
import com.uwetrottmann.tmdb2.entities.AlternativeTitles;
import com.uwetrottmann.tmdb2.entities.AppendToResponse;
import com.uwetrottmann.tmdb2.entities.Changes;
import com.uwetrottmann.tmdb2.entities.Credits;
import com.uwetrottmann.tmdb2.entities.Images;
import com.uwetrottmann.tmdb2.entities.Keywords;
import com.uwetrottmann.tmdb2.entities.ListResultsPage;
import com.uwetrottmann.tmdb2.entities.Movie;
import com.uwetrottmann.tmdb2.entities.MovieExternalIds;
import com.uwetrottmann.tmdb2.entities.MovieResultsPage;
import com.uwetrottmann.tmdb2.entities.RatingObject;
import com.uwetrottmann.tmdb2.entities.ReleaseDatesResults;
import com.uwetrottmann.tmdb2.entities.ReviewResultsPage;
import com.uwetrottmann.tmdb2.entities.TmdbDate;
import com.uwetrottmann.tmdb2.entities.Translations;
import com.uwetrottmann.tmdb2.entities.Videos;

import java.util.Map;

public interface TmdbMovieService {
    @GetRequest("movie/{movie_id}/account_states")
    RetrofitCall<AccountStates> getMovieAccountStates(@PathValue("movie_id") int movieId);

    @GetRequest("movie/{movie_id}/alternative_titles")
    RetrofitCall<AlternativeTitles> getMovieAlternativeTitles(@PathValue("movie_id") int movieId, @QueryValue("country") String country);

    /**
     * startDate and endDate bound the change window. page is a boxed Integer, unlike movieId, so
     * callers may pass null.
     */
    @GetRequest("movie/{movie_id}/changes")
    RetrofitCall<Changes> getMovieChanges(@PathValue("movie_id") int movieId, @QueryValue("start_date") TmdbDate startDate, @QueryValue("end_date") TmdbDate endDate, @QueryValue("page") Integer page);

    @GetRequest("movie/{movie_id}/credits")
    RetrofitCall<Credits> getMovieCredits(@PathValue("movie_id") int movieId);

    /**
     * Same path as getMovieExternalIds plus a language query; marked deprecated in favour of the
     * one-argument form.
     */
    @Deprecated
    @GetRequest("movie/{movie_id}/external_ids")
    RetrofitCall<MovieExternalIds> getMovieExternalIdsDeprecated(@PathValue("movie_id") int movieId, @QueryValue("language") String language);

    @GetRequest("movie/{movie_id}/external_ids")
    RetrofitCall<MovieExternalIds> getMovieExternalIds(@PathValue("movie_id") int movieId);

    /**
     * getMovie, getMovieWithAppend and getMovieWithExtraQuery all hit movie/{movie_id}. Each later
     * one adds append_to_response, and the last also adds a map of extra query options.
     */
    @GetRequest("movie/{movie_id}")
    RetrofitCall<Movie> getMovie(@PathValue("movie_id") int movieId, @QueryValue("language") String language);

    @GetRequest("movie/{movie_id}")
    RetrofitCall<Movie> getMovieWithAppend(@PathValue("movie_id") int movieId, @QueryValue("language") String language, @QueryValue("append_to_response") AppendToResponse appendToResponse);

    @GetRequest("movie/{movie_id}/images")
    RetrofitCall<Images> getMovieImages(@PathValue("movie_id") int movieId, @QueryValue("language") String language);

    @GetRequest("movie/{movie_id}")
    RetrofitCall<Movie> getMovieWithExtraQuery(@PathValue("movie_id") int movieId, @QueryValue("language") String language, @QueryValue("append_to_response") AppendToResponse appendToResponse, @QueryValues Map<String, String> options);

    @GetRequest("movie/{movie_id}/keywords")
    RetrofitCall<Keywords> getMovieKeywords(@PathValue("movie_id") int movieId);

    /**
     * Takes no id, since the path names a fixed resource rather than one movie.
     */
    @GetRequest("movie/latest")
    RetrofitCall<Movie> getLatestMovie();

    /**
     * Lists, recommendations, reviews and similar movies share the same paging shape: a boxed page
     * and a language, both nullable.
     */
    @GetRequest("movie/{movie_id}/lists")
    RetrofitCall<ListResultsPage> getMovieLists(@PathValue("movie_id") int movieId, @QueryValue("page") Integer page, @QueryValue("language") String language);

    @GetRequest("movie/{movie_id}/recommendations")
    RetrofitCall<MovieResultsPage> getMovieRecommendations(@PathValue("movie_id") int movieId, @QueryValue("page") Integer page, @QueryValue("language") String language);

    /**
     * Unlike the other methods, rating changes take a boxed Integer id and return an untyped
     * Object body.
     */
    @DeleteRequest("movie/{movie_id}/rating")
    RetrofitCall<Object> deleteMovieRating(@PathValue("movie_id") Integer movieId);

    @GetRequest("movie/{movie_id}/release_dates")
    RetrofitCall<ReleaseDatesResults> getMovieReleaseDates(@PathValue("movie_id") int movieId);

    @GetRequest("movie/{movie_id}/reviews")
    RetrofitCall<ReviewResultsPage> getMovieReviews(@PathValue("movie_id") int movieId, @QueryValue("page") Integer page, @QueryValue("language") String language);

    /**
     * The RatingObject is sent as the POST body to the same rating path that deleteMovieRating
     * clears.
     */
    @PostRequest("movie/{movie_id}/rating")
    RetrofitCall<Object> rateMovie(@PathValue("movie_id") Integer movieId, @BodyValue RatingObject ratingObject);

    @GetRequest("movie/{movie_id}/similar")
    RetrofitCall<MovieResultsPage> getSimilarMovies(@PathValue("movie_id") int movieId, @QueryValue("page") Integer page, @QueryValue("language") String language);

    @GetRequest("movie/{movie_id}/translations")
    RetrofitCall<Translations> getMovieTranslations(@PathValue("movie_id") int movieId);

    @GetRequest("movie/{movie_id}/videos")
    RetrofitCall<Videos> getMovieVideos(@PathValue("movie_id") int movieId, @QueryValue("language") String language);

    /**
     * The body type is left as Object, since no dedicated tmdb2 entity is used for watch
     * providers.
     */
    @GetRequest("movie/{movie_id}/watch/providers")
    RetrofitCall<Object> getMovieWatchProviders(@PathValue("movie_id") int movieId);

    /**
     * The four collection endpoints take no movie id. page, language and region are all reference
     * types, so each may be null.
     */
    @GetRequest("movie/now_playing")
    RetrofitCall<MovieResultsPage> getNowPlayingMovies(@QueryValue("page") Integer page, @QueryValue("language") String language, @QueryValue("region") String region);

    @GetRequest("movie/popular")
    RetrofitCall<MovieResultsPage> getPopularMovies(@QueryValue("page") Integer page, @QueryValue("language") String language, @QueryValue("region") String region);

    @GetRequest("movie/top_rated")
    RetrofitCall<MovieResultsPage> getTopRatedMovies(@QueryValue("page") Integer page, @QueryValue("language") String language, @QueryValue("region") String region);

    @GetRequest("movie/upcoming")
    RetrofitCall<MovieResultsPage> getUpcomingMovies(@QueryValue("page") Integer page, @QueryValue("language") String language, @QueryValue("region") String region);
}
