package servers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's REST server (caronarest), with its state in memory: rides, users and
 * pending new-message notices, over the seven endpoints that the app calls.
 */
public class CaronaRestServer extends JsonHttpServer {

    private static final String[] CARONA_FIELDS = {"origemDescricao", "destinoDescricao", "origemLatitude",
            "origemLongitude", "destinoLatitude", "destinoLongitude", "dataPartida", "donoDaCarona",
            "solicitanteDaCarona", "numeroVagas", "isOfered", "bancoId", "userCaronaName", "userCaronaPic"};
    private static final String[] USER_FIELDS = {"name", "gender", "age", "country", "last_login", "latitude",
            "longitude", "img_url", "facebook_id"};

    private final List<JSONObject> caronas = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> notices = new ArrayList<JSONObject>();

    public CaronaRestServer() throws IOException {
        super();
    }

    /**
     * The address that the app's caronarest.url setting takes.
     */
    public String getBaseUrl() {
        return url("/html/caronarest/index.php/");
    }

    @Override
    protected synchronized String answer(String path, Map<String, String> query, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String endpoint = path.substring(path.indexOf("index.php/") + "index.php/".length());
        JSONArray answer = new JSONArray();
        if (endpoint.equals("carona/enviar/")) {
            request.put("bancoId", caronas.size() + 1);
            caronas.add(request);
            return request.toString();
        } else if (endpoint.equals("carona/receber/")) {
            String sender = request.getString("facebook_id");
            for (JSONObject carona : caronas) {
                if (carona.getInt("bancoId") > request.getInt("bancoId") && !sender.equals(carona.optString("donoDaCarona"))
                        && !sender.equals(carona.optString("solicitanteDaCarona"))) {
                    answer.put(withFields(carona, CARONA_FIELDS));
                }
            }
        } else if (endpoint.equals("user/enviar/")) {
            users.put(request.getString("facebook_id"), request);
            return request.toString();
        } else if (endpoint.equals("users/receber/")) {
            for (JSONObject user : users.values()) {
                if (!user.getString("facebook_id").equals(request.getString("facebook_id"))) {
                    answer.put(withFields(user, USER_FIELDS));
                }
            }
        } else if (endpoint.equals("mensagens/notificacao/enviar/")) {
            notices.add(request);
        } else if (endpoint.equals("mensagens/notificacao/receber/")) {
            for (JSONObject notice : notices) {
                if (notice.getString("toId").equals(request.getString("toId"))) {
                    answer.put(new JSONObject().put("fromId", notice.getString("fromId")).put("fromName", notice.getString("fromName")));
                }
            }
        } else if (endpoint.equals("mensagens/notificacao/mensagemLida/")) {
            for (Iterator<JSONObject> it = notices.iterator(); it.hasNext(); ) {
                JSONObject notice = it.next();
                if (notice.getString("fromId").equals(request.getString("fromId")) && notice.getString("toId").equals(request.getString("toId"))) {
                    it.remove();
                }
            }
        } else {
            return null;
        }
        return answer.toString();
    }

    /**
     * A copy with every field that the app reads; one that was never sent (a null) is empty.
     */
    private static JSONObject withFields(JSONObject stored, String[] fields) throws Exception {
        JSONObject copy = new JSONObject();
        for (String field : fields) {
            copy.put(field, stored.has(field) ? stored.get(field) : "");
        }
        return copy;
    }
}
