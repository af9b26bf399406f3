/*
 * Supplies a fixed catalogue of provider presets, each pairing a wire protocol with a base URL and
 * a default model. The URLs are bases only, so CustomAiConfig.resolveEndpoint appends the
 * protocol's suffix; for example, the OpenAI chat base gains /chat/completions.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.ai

object AiPresets {
    /**
     * The list keeps its declared order, and all but two entries use OPENAI_CHAT. The Ollama
     * entry's host is on a private network, so isLocalUrl returns true and a config built from it
     * counts as complete without an API key.
     */
    val all = listOf(
        AiPreset("OpenAI (Chat)", AiProtocol.OPENAI_CHAT, "https://api.openai.com/v1", "gpt-4.1-mini"),
        AiPreset("OpenAI (Responses)", AiProtocol.OPENAI_RESPONSES, "https://api.openai.com/v1", "gpt-4.1-mini"),
        AiPreset("Anthropic Claude", AiProtocol.ANTHROPIC, "https://api.anthropic.com/v1", "claude-haiku-5-5"),
        AiPreset("DeepSeek", AiProtocol.OPENAI_CHAT, "https://api.deepseek.com", "deepseek-flash"),
        AiPreset("Qwen (DashScope)", AiProtocol.OPENAI_CHAT, "https://dashscope.aliyuncs.com/compatible-mode/v1", "qwen-plus"),
        AiPreset("SiliconFlow", AiProtocol.OPENAI_CHAT, "https://api.siliconflow.cn/v1", "Qwen/Qwen2.5-72B-Instruct"),
        AiPreset("Moonshot Kimi", AiProtocol.OPENAI_CHAT, "https://api.moonshot.cn/v1", "moonshot-v1-8k"),
        AiPreset("Zhipu GLM", AiProtocol.OPENAI_CHAT, "https://open.bigmodel.cn/api/paas/v4", "glm-4-flash"),
        AiPreset("OpenRouter", AiProtocol.OPENAI_CHAT, "https://openrouter.ai/api/v1", "openai/gpt-4o-mini"),
        AiPreset("Groq", AiProtocol.OPENAI_CHAT, "https://api.groq.com/openai/v1", "llama-3.1-8b-instant"),
        AiPreset("Gemini (OpenAI compatible)", AiProtocol.OPENAI_CHAT, "https://generativelanguage.googleapis.com/v1beta/openai", "gemini-3.5-flash-lite"),
        AiPreset("Ollama (local)", AiProtocol.OPENAI_CHAT, "http://192.168.1.100:11434/v1", "qwen2.5:7b"),
    )
}
