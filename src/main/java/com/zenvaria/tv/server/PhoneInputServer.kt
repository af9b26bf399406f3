/*
 * Serves a one-page HTML form over local HTTP so a phone can fill in values and send them back to
 * the app. The companion start tries ten consecutive ports from FIRST_PORT and returns the first
 * server that binds. page() builds a JSON config from fields and texts and injects it into PAGE,
 * whose script draws the inputs and POSTs their values to /submit. serve demands the per-instance
 * token in the t query parameter on every request, then hands the posted values to onValues as one
 * string per field.
 */
package com.zenvaria.tv.server

import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status

/**
 * Small HTTP server that serves a form to a phone on the local network and hands the
 * submitted values back to the caller. Every request must carry the random token.
 */
class PhoneInputServer private constructor(
  port: Int,
  private val title: String,
  private val fields: List<Field>,
  private val texts: Texts,
  private val onValues: (List<String>) -> Unit
) : NanoHTTPD(null, port) {

  /**
   * A secret field is drawn as a password input with a show toggle, and its stored value is never
   * written into the page.
   */
  data class Field(
    val label: String,
    val value: String = "",
    val secret: Boolean = false,
    val multiline: Boolean = false
  )

  /**
   * hint, send, sent and notSent go into the page config, while expired is only used as the body
   * of the 403 reply.
   */
  data class Texts(
    val hint: String,
    val send: String,
    val sent: String,
    val notSent: String,
    val expired: String
  )

  /**
   * Made once per instance, so each server from start has its own token, and the URL shown to the
   * phone must carry it as ?t=.
   */
  val token: String = generateToken()

  internal fun page(): String {
    val config = JSONObject()
      .put("title", title)
      .put("token", token)
      .put("fields", JSONArray().apply {
        fields.forEach {
          // Never pre-expose saved secrets.
          put(JSONObject()
            .put("label", it.label)
            .put("value", if (it.secret) "" else it.value)
            .put("secret", it.secret)
            .put("multiline", it.multiline))
        }
      })
      .put("hint", texts.hint)
      .put("send", texts.send)
      .put("sent", texts.sent)
      .put("notSent", texts.notSent)
    // Escape </ so the embedded config cannot close the script tag.
    val safe = config.toString().replace("</", "<\\/")
    return PAGE.replace("/*CONFIG*/null", safe)
  }

  override fun serve(session: IHTTPSession): Response {
    // The token check comes before routing, so even unknown paths answer 403 when t is missing or
    // wrong.
    if (session.parameters["t"]?.firstOrNull() != token) {
      return text(Status.FORBIDDEN, texts.expired)
    }
    if (session.method == Method.GET && session.uri == "/") {
      return html(page())
    }
    if (session.method == Method.POST && session.uri == "/submit") {
      val body = readJson(session) ?: return json(Status.BAD_REQUEST, JSONObject().put("ok", false))
      val values = body.optJSONArray("values") ?: return json(Status.BAD_REQUEST, JSONObject().put("ok", false))
      // Values are read by field index, so extra array entries are dropped and missing ones become
      // empty, for example three fields with values ["a"] gives ["a","",""].
      onValues((0 until fields.size).map { values.optString(it, "") })
      return json(Status.OK, JSONObject().put("ok", true))
    }
    return text(Status.NOT_FOUND, "Not found")
  }

  private fun html(body: String) = newFixedLengthResponse(Status.OK, "text/html; charset=utf-8", body)
  private fun text(status: Status, body: String) = newFixedLengthResponse(status, "text/plain; charset=utf-8", body)
  private fun json(status: Status, body: JSONObject) = newFixedLengthResponse(status, "application/json", body.toString())

  /**
   * NanoHTTPD puts a raw POST body under postData, and any failure, including an empty or
   * malformed body, becomes null and a 400 reply.
   */
  private fun readJson(session: IHTTPSession): JSONObject? = runCatching {
    val map = HashMap<String, String>()
    session.parseBody(map)
    JSONObject(map["postData"].orEmpty())
  }.getOrNull()

  private fun generateToken(): String {
    val rng = SecureRandom()
    // Each of the 16 characters is drawn on its own by SecureRandom from this 57-symbol alphabet.
    val chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"
    return (1..16).map { chars[rng.nextInt(chars.length)] }.joinToString("")
  }

  companion object {
    private const val FIRST_PORT = 8105

    // Try ten ports in turn; returns null if none of them can be bound.
    fun start(
      title: String,
      fields: List<Field>,
      texts: Texts,
      onValues: (List<String>) -> Unit
    ): PhoneInputServer? {
      // Ports 8105 to 8114 are tried in order.
      for (port in FIRST_PORT until FIRST_PORT + 10) {
        val server = PhoneInputServer(port, title, fields, texts, onValues)
        // start(5000, false) sets a 5000 ms socket read timeout on a non-daemon thread, and a bind
        // failure throws, so that port's server is dropped and the next port is tried.
        if (runCatching { server.start(5000, false) }.isSuccess) {
          return server
        }
      }
      return null
    }

    /**
     * The script builds one input per field in config order, so inputs.map(i=>i.value) lines up
     * with the indices serve reads, and a failed POST shows notSent with the HTTP status.
     */
    private val PAGE = """
<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>ARVIO</title>
<style>
:root{color-scheme:dark}
body{margin:0;font-family:-apple-system,system-ui,sans-serif;background:#111;color:#eee}
main{max-width:520px;margin:0 auto;padding:24px 16px 40px}
h1{font-size:20px;margin:0 0 4px}
p.sub{margin:0 0 20px;color:#999;font-size:14px}
label{display:block;font-size:14px;color:#bbb;margin:16px 0 6px}
input,textarea{width:100%;box-sizing:border-box;padding:12px;border-radius:10px;border:1px solid #333;background:#1c1c1c;color:#fff;font-size:16px}
textarea{min-height:120px;font-family:ui-monospace,monospace;font-size:13px}
.row{display:flex;gap:8px;align-items:center}
.row input{flex:1}
button{display:block;box-sizing:border-box;width:100%;margin-top:20px;padding:14px;border:0;border-radius:10px;background:#e5397a;color:#fff;font-size:16px;font-weight:600}
button.small{width:auto;margin:0;padding:12px 14px;background:#333;font-weight:400}
#msg{margin-top:16px;font-size:15px;min-height:20px}
.ok{color:#5ad17a}.err{color:#ff6b6b}
</style></head><body><main>
<h1 id="title"></h1><p class="sub" id="hint"></p>
<form id="form"></form><div id="msg"></div>
</main><script>
const C=/*CONFIG*/null;
document.getElementById('title').textContent=C.title;
document.getElementById('hint').textContent=C.hint;
const form=document.getElementById('form'),msg=document.getElementById('msg');
function say(t,ok){msg.textContent=t;msg.className=ok?'ok':'err'}
const inputs=C.fields.map(f=>{
  const l=document.createElement('label');l.textContent=f.label;form.appendChild(l);
  let el;
  if(f.multiline){el=document.createElement('textarea')}else{el=document.createElement('input');el.type=f.secret?'password':'text';el.autocapitalize='off';el.autocomplete='off';el.spellcheck=false}
  el.value=f.value||'';
  if(f.secret){const r=document.createElement('div');r.className='row';const b=document.createElement('button');b.type='button';b.className='small';b.textContent='👁';b.onclick=()=>{el.type=el.type==='password'?'text':'password'};r.appendChild(el);r.appendChild(b);form.appendChild(r)}else{form.appendChild(el)}
  return el});
const b=document.createElement('button');b.type='submit';b.textContent=C.send;form.appendChild(b);
form.onsubmit=async e=>{e.preventDefault();try{const r=await fetch('/submit?t='+C.token,{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify({values:inputs.map(i=>i.value)})});say(r.ok?C.sent:C.notSent+' ('+r.status+')',r.ok)}catch(x){say(C.notSent,false)}};
</script></body></html>
"""
  }
}
